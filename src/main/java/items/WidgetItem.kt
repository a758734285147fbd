package items

import app.proto2.AppDetail

/** One widget in the apply screen's widget list. */
class WidgetItem(val detail: AppDetail)
