package app.taltavan.common.utils

object Constants {

    /** The medium an OTP is sent by. */
    enum class SMS_TYPE {
        SMS,
        WHATSAPP
    }
}
