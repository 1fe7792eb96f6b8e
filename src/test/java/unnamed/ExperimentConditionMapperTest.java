/*
 * Checks that ExperimentConditionMapper, invoked with a key, returns a Pair of that key and the
 * ExperimentGroups built from the key's JSON entry. The groups hold the condition's parameter name
 * and value and both group names.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kotlin.Pair;

@RunWith(RobolectricTestRunner.class)
public class ExperimentConditionMapperTest {
    @Test
    public void mapsAKeyToItsGroups() throws Exception {
        // The entry nests a condition object with paramName and paramValue next to groupName and
        // altGroupName.
        JSONObject json = new JSONObject("{\"onboarding\":{\"condition\":{\"paramName\":\"country\",\"paramValue\":\"US\"},\"groupName\":\"a\",\"altGroupName\":\"b\"}}");
        // invoke returns the key paired with its parsed groups.
        Pair<?, ?> pair = (Pair<?, ?>) new ExperimentConditionMapper(json).invoke("onboarding");
        ExperimentGroups groups = (ExperimentGroups) pair.getSecond();
        assertEquals("onboarding", pair.getFirst());
        assertEquals("country", groups.condition.paramName);
        assertEquals("US", groups.condition.paramValue);
        assertEquals("a", groups.groupName);
        assertEquals("b", groups.altGroupName);
    }
}
