package com.fensalia.core.data

data class PackPrice(
  val productId: String,
  val formattedPrice: String,
  val priceMicros: Long,        // one-millionth of a currency unit
  val currency: String,
  val offerToken: String? = null,
)
