package unnamed

/** State a [JsonParser] is handed along with the JSON object. */
class ParseContext
