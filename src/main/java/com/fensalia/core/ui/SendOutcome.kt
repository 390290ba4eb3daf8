/*
 * Wraps a single nullable error string in a small module-internal holder class.
 */
package com.fensalia.core.ui

internal class SendOutcome(val error: String?)
