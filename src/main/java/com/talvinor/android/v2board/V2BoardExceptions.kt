package com.talvinor.android.v2board

/** The panel answered with an error; the message is the server's own. */
class V2BoardApiException(message: String) : Exception(message)

/** The panel could not be reached or its answer could not be read. */
class V2BoardNetworkException(message: String, cause: Throwable?) : Exception(message, cause)
