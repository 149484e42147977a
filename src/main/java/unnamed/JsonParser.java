/*
 * Contract for turning a JSON object, together with a parse context, into a ParseResult.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonParser {
    ParseResult parse(ParseContext parseContext, JSONObject json) throws JSONException;
}
