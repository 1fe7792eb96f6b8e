/*
 * Holds one field's remote validation request and, when invoked, forwards it with the validator
 * type's params to the view model's validator.
 */
package unnamed

import org.json.JSONObject

class RemoteValidateCoroutine(
    private val viewModel: FormViewModel,
    private val input: String,
    private val fieldIndex: Int,
    private val requestBody: JSONObject,
    private val validatorType: FormItem.ValidatorType
) {
    suspend operator fun invoke() =
        viewModel.validator.validate(input, fieldIndex, requestBody, validatorType.params)
}
