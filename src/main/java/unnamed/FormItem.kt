package unnamed

import org.json.JSONObject

/**
 * A form field's pieces the remote validation reads.
 */
class FormItem {
    /**
     * A remote validator of a field; params go to the server with the answers.
     */
    class ValidatorType(val params: JSONObject)
}
