package com.fensalia.core.ui

// Default content type for feed items: no item has one.
internal object LoungeFeedNoContentType : (Any?) -> Nothing? { override fun invoke(item: Any?): Nothing? = null }
