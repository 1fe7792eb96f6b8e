/*
 * Maps a key to a pair of that key and experiment groups read from the JSON object under it, which
 * must hold a condition with paramName and paramValue plus groupName and altGroupName.
 */
package unnamed;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.json.JSONObject;

public final class ExperimentConditionMapper extends Lambda implements Function1 {
    public final JSONObject json;

    @Override
    public Object invoke(Object o) {
        try {
            String key = (String) o;
            JSONObject jsonObject = json.getJSONObject(key);
            JSONObject jsonCondition = jsonObject.getJSONObject("condition");
            String paramName = jsonCondition.getString("paramName");
            // get keeps the value's JSON type, so strings, numbers and booleans pass through as
            // they are.
            Object paramValue = jsonCondition.get("paramValue");
            ParamCondition condition = new ParamCondition(paramName, paramValue);
            String groupName = jsonObject.getString("groupName");
            String altGroupName = jsonObject.getString("altGroupName");
            ExperimentGroups group = new ExperimentGroups(condition, groupName, altGroupName);
            return new Pair<>(key, group);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public ExperimentConditionMapper(JSONObject json) {
        // Kotlin's Lambda takes the function's arity, one argument here.
        super(1);
        this.json = json;
    }

    // Rethrows checked JSON exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at run time, so the original exception propagates unchanged; the
        // caller's throw only satisfies the compiler.
        throw (T) thrown;
    }
}
