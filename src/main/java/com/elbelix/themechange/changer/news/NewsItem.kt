package com.elbelix.themechange.changer.news

import app.proto.MetricRecord

/**
 * One news row: the record, whether it carries the "hot" badge, and its view type (1 = text only,
 * 0 = large image, 2 = small image).
 */
class NewsItem(
    @JvmField val hot: Boolean,
    @JvmField val record: MetricRecord?,
    @JvmField val viewType: Int,
)
