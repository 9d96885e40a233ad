package app.taltavan.data.model

/** The saved IP lookup (IP_DETAILS): its two-letter country code. */
data class IPModel(val countryCode: String?)
