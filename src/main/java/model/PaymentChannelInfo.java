package model;

import app.model.Article;
import app.model.KeyValue;

/**
 * One payment channel of the payment server's channel list (an Article of the answer's nodes):
 * name = the channel kind (GOOGLEPAY, BROWSER, INTENT, WEBVIEW), alias, path = icon, description =
 * title, priority = its place in the list, items = the skus it takes (label = sku), children = its
 * backup channels, details = the confirmation asked before paying (when enabled, its label is the
 * text), score = the intent page's pending time-out in seconds (0 = none set) and active = start
 * the payment app without waiting for its result.
 */
public final class PaymentChannelInfo {
    public final String name;
    public final String alias;
    public final String icon;
    public final String title;
    public final int priority;
    public final PayInfo[] payInfos;
    public final PaymentChannelInfo[] backUpChannels;
    /** The text the user confirms before paying, or null when the channel pays straight away. */
    public final String confirmText;
    /** Null when the server set none: the intent page keeps its defaults. */
    public final IntentConfig intentConfig;

    public PaymentChannelInfo(Article article) {
        name = article.name;
        alias = article.alias;
        icon = article.path;
        title = article.description;
        priority = article.priority;
        // A missing list becomes an empty array, so payInfos and backUpChannels are never null.
        KeyValue[] items = article.items == null ? new KeyValue[0] : article.items;
        payInfos = new PayInfo[items.length];
        for (int i = 0; i < items.length; i++) {
            payInfos[i] = new PayInfo(items[i].label);
        }
        Article[] children = article.children == null ? new Article[0] : article.children;
        backUpChannels = new PaymentChannelInfo[children.length];
        for (int i = 0; i < children.length; i++) {
            // Backup channels are built the same way, to whatever depth the answer nests them.
            backUpChannels[i] = new PaymentChannelInfo(children[i]);
        }
        // A disabled confirmation counts as none: confirmText is null and the channel pays
        // straight away.
        confirmText = article.details != null && article.details.enabled ? article.details.label : null;
        // score is cast to int, and a score of 0 or below gives no config. For example, score 30
        // with active true gives a 30-second time-out and start type 1.
        intentConfig = article.score > 0 ? new IntentConfig((int) article.score, article.active ? 1 : 0) : null;
    }

    /** Whether the channel takes the product. */
    public boolean takes(String sku) {
        for (PayInfo payInfo : payInfos) {
            // Exact, case-sensitive match; asking for a null sku never matches.
            if (payInfo.sku != null && payInfo.sku.equals(sku)) {
                return true;
            }
        }
        return false;
    }
}
