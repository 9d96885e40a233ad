package app.taltavan.ui.bottomsheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.taltavan.R
import app.taltavan.common.utils.Constants.SMS_TYPE
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Offers the media an OTP can be sent by for the number of region: SMS, and WhatsApp when
 * isWhatsAppLogin. A tap calls back with that medium and closes the sheet.
 */
class OtpConfirmationSheet(
    private val isWhatsAppLogin: Boolean,
    val region: String,
    private val onSelected: (SMS_TYPE) -> Unit
) : BottomSheetDialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val context = requireContext()
        val media = if (isWhatsAppLogin) SMS_TYPE.values().toList() else listOf(SMS_TYPE.SMS)
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply { setText(R.string.otp_medium) })
            media.forEach { medium ->
                addView(Button(context).apply {
                    setText(if (medium == SMS_TYPE.SMS) R.string.sms else R.string.whatsapp)
                    setOnClickListener {
                        onSelected(medium)
                        dismiss()
                    }
                })
            }
        }
    }
}
