package unnamed

/** What a [JsonParser] builds from one JSON object. */
class ParseResult
