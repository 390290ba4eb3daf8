package com.fensalia.core.ui

// Maps an item index to the content type of the report at that index.
@Suppress("KotlinFunctionalInterfaceWithIncorrectMember")
class AdminReportContentTypeAt : (Int) -> Any? {
    constructor(contentType: Function1<Report, Any?>, items: List<Report>) {
        this.contentType = contentType
        this.items = items
    }

    private val contentType: Function1<Report, Any?>
    private val items: List<Report>

    override fun invoke(index: Int): Any? {
        return contentType.invoke(
            items.get(index = index)
        )
    }
}
