/*
 * Shows a dialog that lists the payment channels able to sell one product and keeps the user's
 * pick among them. onCreate registers the fragment with the shared PaymentChannelRepository and
 * asks it to refresh the channel list for the configured currency. The answer arrives in
 * onChannelsLoaded, which releases the old channels, builds new ones from the nodes in ascending
 * priority order and preselects the first. The adapter reads the channels list and
 * payChannelConfig directly, so both are updated before notifyDataSetChanged. handleBackup builds
 * and starts a backup channel, and onDestroy unregisters and releases every channel.
 */
package a7;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elbelix.themechange.changer.dialog.ViewClickHandler;
import com.elbelix.themechange.changer.pay.billing.channel.ChromeTabChannel;
import com.elbelix.themechange.changer.pay.billing.channel.GooglePayChannel;
import com.elbelix.themechange.changer.pay.billing.channel.IntentPayChannel;
import com.elbelix.themechange.changer.pay.billing.channel.PaymentChannel;
import com.elbelix.themechange.changer.pay.billing.channel.WebViewChannel;
import com.elbelix.themechange.changer.pay.billing.channel.google.PaymentResultCallback;
import com.elbelix.themechange.changer.pay.billing.model.SkuItem;
import com.elbelix.themechange.changer.pay.billing.repository.PaymentChannelRepository;
import com.themechange.magic.widget.R;

import java.util.ArrayList;
import java.util.Arrays;

import app.billing.result.Callback;
import app.model.Article;
import app.model.Group;
import app.ui.binding.PayListBinding;
import callback.ChannelCallback;
import config.AppConfig;
import listener.PayCallback;
import listener.ProxyCallback;
import model.PaymentChannelInfo;

/**
 * The payment page for a chosen product: it lists the payment channels of the payment server's
 * channel list that take the product (the first one chosen), keeps the user's choice, and the pay
 * button pays through it. A channel that cannot pay may hand the payment to its backup channel.
 */
public final class PurchaseFragment extends DialogFragment implements ProxyCallback, ChannelCallback, PaymentResultCallback {
    /**
     * Set only by newInstance, not through the fragment's arguments, so a fragment the system
     * recreates has it null; onCreate then closes the page, and onCreateDialog and
     * onChannelsLoaded skip their work.
     */
    public SkuItem skuItem;
    /**
     * The chosen channel, matched to rows by hashCode; null until channels load, and null again
     * when no new channel takes the product.
     */
    public PayChannelConfig payChannelConfig;
    /**
     * Channels in display order, filled by onChannelsLoaded, with any backup channel from
     * handleBackup appended; each gets release() on the next reload and in onDestroy.
     */
    public ArrayList<PaymentChannel> channels = new ArrayList<>();
    /** The page's parameters (source, source_type, ...), handed to every channel. */
    private final Bundle extras = new Bundle();
    private final ChannelAdapter adapter = new ChannelAdapter();

    /** The payment page for the product, with the page's parameters (or null). */
    public static PurchaseFragment newInstance(SkuItem skuItem, Bundle extras) {
        PurchaseFragment fragment = new PurchaseFragment();
        fragment.skuItem = skuItem;
        // The mappings are copied rather than the bundle kept, so later changes to the caller's
        // bundle do not reach the channels.
        if (extras != null) {
            fragment.extras.putAll(extras);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (skuItem == null) {
            // recreated without its product: there is nothing to pay for
            dismissAllowingStateLoss();
            // Returning here also skips the listener registration, so onDestroy's remove finds
            // nothing to remove.
            return;
        }
        PaymentChannelRepository repository = PaymentChannelRepository.getInstance();
        // Registered before the refresh starts so that this refresh's answer can reach
        // onChannelsLoaded; removed again in onDestroy.
        repository.listeners.add(this);
        // The currency is the app config's gp_currency value.
        PaymentChannelRepository.refreshChannels(repository, AppConfig.getInstance().getString("gp_currency"));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Null after a recreation; onCreate has already asked for the dialog to close.
        if (skuItem != null) {
            dialog.setTitle(skuItem.getTitle());
        }
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PayListBinding binding = DataBindingUtil.inflate(inflater, R.layout.pay_list, container, false);
        binding.recycleView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        binding.recycleView.setAdapter(adapter);
        // The pay button's click goes to ViewClickHandler with action code 4 for this fragment.
        binding.payNow.setOnClickListener(new ViewClickHandler(this, 4));
        return binding.getRoot();
    }

    @Override
    public void onChannelsLoaded(Group group) {
        FragmentActivity activity = getActivity();
        // The answer can arrive after the page has left its activity, or at a page with no
        // product; either way nothing is rebuilt.
        if (activity == null || skuItem == null) {
            return;
        }
        // Every channel from an earlier answer, backups included, gets release() before the list
        // drops it.
        for (PaymentChannel channel : channels) {
            channel.release();
        }
        channels.clear();
        // Reset so the choice cannot point at a released channel when none of the new ones takes
        // the product.
        payChannelConfig = null;
        // A null group or node array counts as an empty list; the clone keeps the sort from
        // reordering the group's own array.
        Article[] nodes = group == null || group.nodes == null ? new Article[0] : group.nodes.clone();
        // Ascending priority: nodes with priorities 3, 1, 2 are listed 1, 2, 3, so the lowest
        // number comes first and is preselected; equal priorities keep the server's order because
        // the object sort is stable.
        Arrays.sort(nodes, (first, second) -> Integer.compare(first.priority, second.priority));
        for (Article node : nodes) {
            PaymentChannelInfo info = new PaymentChannelInfo(node);
            // A node is skipped when info.takes is false for this product id, or when
            // createChannel returns null for an unknown kind.
            PaymentChannel channel = info.takes(skuItem.getProductId()) ? createChannel(activity, info) : null;
            if (channel != null) {
                channels.add(channel);
            }
        }
        // With no channel the user only sees the toast and the choice stays null; otherwise the
        // first listed channel is chosen.
        if (channels.isEmpty()) {
            Toast.makeText(activity, R.string.pay_no_channel, Toast.LENGTH_SHORT).show();
        } else {
            payChannelConfig = new PayChannelConfig(channels.get(0));
        }
        // One full refresh, since both the list and the choice may have changed.
        adapter.notifyDataSetChanged();
    }

    /** The channel of the info's kind, set up with the info and the page's parameters (null for an unknown kind). */
    private PaymentChannel createChannel(FragmentActivity activity, PaymentChannelInfo info) {
        PaymentChannel channel;
        // The switch compares names with equals, so only these exact upper-case names build a
        // channel; any other name returns null and the node is left out.
        switch (info.name) {
            case "GOOGLEPAY":
                // Only the Google Play channel gets initChannel and loadSkuData here; the other
                // kinds get no calls beyond their constructor.
                GooglePayChannel google = new GooglePayChannel(activity, this, null, this);
                google.initChannel();
                google.loadSkuData();
                channel = google;
                break;
            case "BROWSER":
                channel = new ChromeTabChannel(activity, this);
                break;
            case "INTENT":
                channel = new IntentPayChannel(activity, this);
                break;
            case "WEBVIEW":
                channel = new WebViewChannel(activity, this);
                break;
            default:
                return null;
        }
        // The page's parameters go in first, so payment_channel and channel_type written after
        // them win over any same keys the caller passed.
        channel.setPaymentChannel(info);
        channel.extras.putAll(extras);
        channel.extras.putString("payment_channel", info.name);
        channel.extras.putString("channel_type", info.alias);
        return channel;
    }

    @Override
    public SkuItem getCurrentSkuItem() {
        return skuItem;
    }

    @Override
    public void onError(String message, String detail) {
        if (getContext() != null) {
            Toast.makeText(getContext(), R.string.pay_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /** The backup channel takes the payment the channel could not make. */
    @Override
    public boolean handleBackup(PaymentChannel channel, SkuItem skuItem, PaymentChannelInfo backup,
            PayCallback payCallback, String source) {
        FragmentActivity activity = getActivity();
        // Without an activity, or for a backup of unknown kind, false tells the caller the backup
        // was not taken.
        PaymentChannel backupChannel = activity == null ? null : createChannel(activity, backup);
        if (backupChannel == null) {
            return false;
        }
        // The backup channel is given this page's child fragment manager before its purchase
        // starts.
        backupChannel.fragmentManager = getChildFragmentManager();
        // Kept in the list so the next reload or onDestroy releases it with the others.
        channels.add(backupChannel);
        // The product and PayCallback from the caller are passed on unchanged.
        backupChannel.purchase(activity, skuItem, payCallback);
        return true;
    }

    /** Google Play's set-up result: an unready store is met when paying (the channel explains it then). */
    @Override
    public void notifyResult(Callback<?> result) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered so the repository stops calling back into a destroyed page.
        PaymentChannelRepository.getInstance().listeners.remove(this);
        for (PaymentChannel channel : channels) {
            channel.release();
        }
    }

    /** The channel rows: the chosen one flagged; a usable backup channel offered under its channel. */
    private final class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.pay_channel_item, parent, false);
            // An anonymous subclass, because RecyclerView.ViewHolder is abstract; each bind looks
            // the row's views up by id.
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public int getItemCount() {
            return channels.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            PaymentChannel channel = channels.get(position);
            View row = holder.itemView;
            ((TextView) row.findViewById(R.id.channel_title)).setText(channel.paymentChannel.title);
            // The row whose channel has the hash stored in payChannelConfig is flagged; with no
            // choice no row is.
            boolean chosen = payChannelConfig != null && payChannelConfig.channelHash == channel.hashCode();
            // INVISIBLE rather than GONE keeps the flag's space, so rows do not shift when the
            // choice moves.
            row.findViewById(R.id.flag_selected).setVisibility(chosen ? View.VISIBLE : View.INVISIBLE);
            row.setOnClickListener(view -> {
                // A tap replaces the choice and redraws all rows, which clears the old flag and
                // sets the new one.
                payChannelConfig = new PayChannelConfig(channel);
                notifyDataSetChanged();
            });
            TextView backup = row.findViewById(R.id.channel_backup);
            // The backup line shows only when checkBackupChannel succeeds for this product; its
            // text names the first backup channel, and tapping it calls the channel's onClick with
            // the product.
            if (channel.checkBackupChannel(skuItem.getProductId()).success) {
                backup.setVisibility(View.VISIBLE);
                backup.setText(getString(R.string.pay_backup, channel.paymentChannel.backUpChannels[0].title));
                backup.setOnClickListener(view -> channel.onClick(skuItem));
            } else {
                // Hidden explicitly because rows are reused, and a row that showed a backup line
                // before must not keep it.
                backup.setVisibility(View.GONE);
            }
        }
    }
}
