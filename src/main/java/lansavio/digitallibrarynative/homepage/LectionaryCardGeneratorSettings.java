package lansavio.digitallibrarynative.homepage;

import java.util.List;

/**
 * What the lectionary card generator makes: at most Limit cards, from the lectionaries OverrideResourceIds.
 */
public final class LectionaryCardGeneratorSettings {
	public int Limit;
	public List<String> OverrideResourceIds;
}
