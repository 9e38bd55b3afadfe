package lansavio.digitallibrarynative.homepage;

import com.solvolio.utility.KeepForProguard;

import java.util.Date;

/**
 * One lectionary card: the lectionary's next reading day, read from a lectionary resource.
 */
@KeepForProguard
public final class LectionaryCardModel {
	/** The lectionary resource's title. */
	public String LectionaryName;
	/** The lectionary resource's id. */
	public String ResourceId;
	/** The logosres URI that opens the lectionary at the reading day. */
	public String AppCommandUrlString;
	/** The day's liturgical colour (e.g. "green"), the suffix of a lectionary_flag_ drawable. */
	public String LiturgicalColor;
	/** The day's title, e.g. "Second Sunday of Advent". */
	public String Topic;
	/** The reading day. */
	public Date Date;
}
