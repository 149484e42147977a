package unnamed

import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The panel's answer: `{"data": ...}`, or `{"message": "..."}` on an error. */
data class ApiResponse<T>(val data: T? = null, val message: String? = null)

data class LoginRequest(val email: String, val password: String)

data class RegisterRequest(
    val email: String,
    val password: String,
    @SerializedName("invite_code") val inviteCode: String?,
    @SerializedName("email_code") val emailCode: String?,
)

data class CreateTicketRequest(val subject: String, val message: String, val level: Int)

data class ReplyTicketRequest(@SerializedName("id") val ticketId: Long, val message: String)

data class CloseTicketRequest(@SerializedName("id") val ticketId: Long)

data class Notice(
    val id: Long = 0,
    val title: String = "",
    val content: String = "",
    @SerializedName("img_url") val imgUrl: String? = null,
    val show: Int = 1,
    @SerializedName("created_at") val createdAt: Long = 0,
) {
    /** Publication time as display text. */
    val time: String get() = formatPanelTime(createdAt)

    fun isVisible(): Boolean = show == 1
}

/** Status: 0 pending, 1 replied, 2 closed; level: 0 low, 1 medium, 2 high. */
data class Ticket(
    val id: Long = 0,
    val subject: String = "",
    val level: Int = 1,
    val status: Int = 0,
    @SerializedName("created_at") val createdAt: Long = 0,
    @SerializedName("updated_at") val updatedAt: Long = 0,
    @SerializedName("message") val messages: List<TicketMessage>? = null,
)

data class TicketMessage(
    val id: Long = 0,
    @SerializedName("is_me") val isMe: Boolean = false,
    val message: String = "",
    @SerializedName("created_at") val createdAt: Long = 0,
)

data class Subscribe(
    @SerializedName("subscribe_url") val subscribeUrl: String? = null,
    @SerializedName("expired_at") val expireTime: Long? = null,
    @SerializedName("transfer_enable") val transferEnable: Long = 0,
    @SerializedName("u") val upload: Long = 0,
    @SerializedName("d") val download: Long = 0,
)

data class UserInfo(
    @SerializedName("id") val userId: Long = 0,
    val email: String = "",
    @SerializedName("expired_at") val expireTime: Long? = null,
    @SerializedName("transfer_enable") val totalTraffic: Long = 0,
    @SerializedName("u") val upload: Long = 0,
    @SerializedName("d") val download: Long = 0,
) {
    val usedTraffic: Long get() = upload + download
}

/** Prices are in cents, null where the plan is not sold for that period; transferEnable is in GB. */
data class Plan(
    val id: Long = 0,
    val name: String = "",
    val content: String? = null,
    @SerializedName("transfer_enable") val transferEnable: Long = 0,
    @SerializedName("month_price") val monthPrice: Int? = null,
    @SerializedName("quarter_price") val quarterPrice: Int? = null,
    @SerializedName("half_year_price") val halfYearPrice: Int? = null,
    @SerializedName("year_price") val yearPrice: Int? = null,
    @SerializedName("two_year_price") val twoYearPrice: Int? = null,
    @SerializedName("three_year_price") val threeYearPrice: Int? = null,
    @SerializedName("onetime_price") val onetimePrice: Int? = null,
)

/** Unix seconds as local date and time, "-" for none. */
fun formatPanelTime(seconds: Long?): String =
    if (seconds == null || seconds <= 0) "-" else SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(seconds * 1000))
