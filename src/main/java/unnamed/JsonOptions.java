/*
 * Holds shared name sets for Lottie's JsonReader; selecting against nameListOptions gives indexes
 * 0 to 3 for "fc", "sc", "sw" and "t".
 */
package unnamed;

import com.airbnb.lottie.parser.moshi.JsonReader;

public class JsonOptions {

    public static JsonReader.Options nameOption = JsonReader.Options.of("a");
    public static JsonReader.Options nameListOptions = JsonReader.Options.of("fc", "sc", "sw", "t");

}
