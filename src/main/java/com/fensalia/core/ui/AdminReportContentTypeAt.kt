package com.fensalia.core.ui

// Maps an item index to the content type of the report at that index.
class AdminReportContentTypeAt(
    private val contentType: (Report) -> Any?,
    private val items: List<Report>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(
            items[index]
        )
    }
}
