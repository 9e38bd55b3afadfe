// Stand-in for the native resource engine's homepage library (lansavio.digitallibrarynative): its lectionary card
// generator, which reads each lectionary's next reading day through the objects the JNI wrappers hand it.
package lansavio.digitallibrarynative.homepage;

import android.util.Log;

import com.solvolio.datatypes.IDataTypeManager;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.datatypes.IYearMonthDayReference;
import com.solvolio.digitallibrary.ILibraryCatalog;
import com.solvolio.digitallibrary.IResourceInfo;
import com.solvolio.digitallibrary.JavaOpenResourceHelper;
import com.solvolio.digitallibrary.LogosResUri;
import com.solvolio.digitallibrary.Milestone;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.digitallibrary.ResourceField;
import com.solvolio.digitallibrary.ResourceFieldSet;
import com.solvolio.digitallibrary.ResourceMilestoneIndex;
import com.solvolio.digitallibrary.ResourceRelativePositionIndex;
import com.solvolio.digitallibrary.ResourceTextRange;
import com.solvolio.digitallibrary.nativebridge.KeyLinkManagerWrapper;
import com.solvolio.digitallibrary.nativebridge.LibraryCatalogWrapper;
import com.solvolio.digitallibrary.nativebridge.ResourceManagerWrapper;
import com.solvolio.utility.WorkState;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Makes the homepage's lectionary cards: for each requested lectionary, its next reading day on or after today.
 */
public final class Utility {
	private static final String TAG = "LectionaryCardGenerator";
	private static final String YEAR_MONTH_DAY = "yearmonthday";
	private static final ResourceFieldSet TITLE_FIELDS = new ResourceFieldSet(ResourceField.RESOURCE_ID, ResourceField.TITLE);

	private Utility() {
	}

	/**
	 * One model per lectionary of settings.OverrideResourceIds (at most settings.Limit) that has a reading day from
	 * today up to the milestone index's look-ahead; lectionaries not in the catalog, without a milestone index or without such a
	 * day are left out.
	 */
	public static List<LectionaryCardModel> generateLectionaryCardModels(LibraryCatalogWrapper libraryCatalogWrapper,
			KeyLinkManagerWrapper keyLinkManagerWrapper, ResourceManagerWrapper resourceManagerWrapper,
			LectionaryCardGeneratorSettings settings) {
		// The native code reads the wrappers' fields through JNI.
		ILibraryCatalog libraryCatalog = readField(libraryCatalogWrapper, "m_libraryCatalog");
		IDataTypeManager dataTypeManager = readField(keyLinkManagerWrapper, "m_dataTypeManager");
		JavaOpenResourceHelper openResourceHelper = readField(resourceManagerWrapper, "m_openResourceHelper");

		List<LectionaryCardModel> models = new ArrayList<>();
		Calendar today = Calendar.getInstance();
		IDataTypeReference todayReference = dataTypeManager.tryLoadReference(YEAR_MONTH_DAY + "." + today.get(Calendar.YEAR)
			+ "." + (today.get(Calendar.MONTH) + 1) + "." + today.get(Calendar.DAY_OF_MONTH));
		if (settings.OverrideResourceIds == null || todayReference == null) {
			return models;
		}
		for (String resourceId : settings.OverrideResourceIds) {
			if (models.size() >= settings.Limit) {
				break;
			}
			LectionaryCardModel model = createModel(resourceId, todayReference, libraryCatalog, openResourceHelper);
			if (model != null) {
				models.add(model);
			}
		}
		return models;
	}

	private static LectionaryCardModel createModel(String resourceId, IDataTypeReference todayReference,
			ILibraryCatalog libraryCatalog, JavaOpenResourceHelper openResourceHelper) {
		IResourceInfo info = libraryCatalog.getResourceInfo(resourceId, TITLE_FIELDS);
		if (info == null) {
			Log.w(TAG, "Lectionary not in the library catalog: " + resourceId);
			return null;
		}
		Resource resource = openResourceHelper.openResource(resourceId);
		if (resource == null) {
			return null;
		}
		try {
			ResourceMilestoneIndex milestoneIndex = resource.getLocalMilestoneIndex();
			if (!resource.isLectionary() || milestoneIndex == null) {
				Log.w(TAG, "Not a lectionary with a milestone index: " + resourceId);
				return null;
			}

			// With fallback, a day without readings gives the next day that has some (the index looks ahead).
			ResourceTextRange range = milestoneIndex.getMilestoneTextRange(todayReference, true);
			if (range == null) {
				Log.w(TAG, "No reading day from today on in " + resourceId);
				return null;
			}
			Milestone day = null;
			for (Milestone milestone : milestoneIndex.getMilestonesInRange(YEAR_MONTH_DAY, range.getIndexedOffset(), range.getIndexedLength())) {
				if (milestone.reference instanceof IYearMonthDayReference && milestone.range.getIndexedOffset() == range.getIndexedOffset()) {
					day = milestone;
					break;
				}
			}
			if (day == null) {
				return null;
			}

			// "yearmonthday.<year>.<month>.<day>"
			String[] parts = day.reference.saveToString().split("\\.");
			Calendar date = new GregorianCalendar(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]) - 1, Integer.parseInt(parts[3]));

			ResourceRelativePositionIndex titles = resource.loadRelativePositionIndex(WorkState.NONE);
			Float relativePosition = day.position.getRelativePosition();
			String topic = titles != null && relativePosition != null ? titles.getRelativePositionTitle(relativePosition) : null;

			LectionaryCardModel model = new LectionaryCardModel();
			model.LectionaryName = info.getTitle();
			model.ResourceId = resourceId;
			model.AppCommandUrlString = LogosResUri.create(resourceId, day.reference.saveToString(), null, null, null, null).toString();
			model.LiturgicalColor = getLiturgicalColor(date);
			model.Topic = topic != null ? topic : day.reference.renderCurrentLocalePlainText();
			model.Date = date.getTime();
			return model;
		} finally {
			resource.close();
		}
	}

	/**
	 * The colour of the church season holding the date: Advent and Lent purple, Christmas (to Epiphany) and Easter
	 * (to the eve of Pentecost) white, Pentecost red, otherwise green.
	 */
	private static String getLiturgicalColor(Calendar date) {
		int year = date.get(Calendar.YEAR);
		Calendar christmas = new GregorianCalendar(year, Calendar.DECEMBER, 25);
		if (!date.before(christmas) || date.before(new GregorianCalendar(year, Calendar.JANUARY, 7))) {
			return "white";
		}
		// Advent starts on the fourth Sunday before Christmas.
		int christmasWeekday = christmas.get(Calendar.DAY_OF_WEEK);
		int toSundayBefore = christmasWeekday == Calendar.SUNDAY ? 7 : christmasWeekday - Calendar.SUNDAY;
		if (!date.before(addDays(christmas, -toSundayBefore - 21))) {
			return "purple";
		}
		Calendar easter = getEaster(year);
		Calendar pentecost = addDays(easter, 49);
		if (!date.before(addDays(easter, -46)) && date.before(easter)) {
			return "purple";
		}
		if (!date.before(easter) && date.before(pentecost)) {
			return "white";
		}
		if (!date.before(pentecost) && date.before(addDays(pentecost, 1))) {
			return "red";
		}
		return "green";
	}

	/**
	 * Easter Sunday of the year, by the anonymous Gregorian algorithm.
	 */
	private static Calendar getEaster(int year) {
		int a = year % 19;
		int b = year / 100;
		int c = year % 100;
		int d = b / 4;
		int e = b % 4;
		int f = (b + 8) / 25;
		int g = (b - f + 1) / 3;
		int h = (19 * a + b - d - g + 15) % 30;
		int i = c / 4;
		int k = c % 4;
		int l = (32 + 2 * e + 2 * i - h - k) % 7;
		int m = (a + 11 * h + 22 * l) / 451;
		int monthAndDay = h + l - 7 * m + 114;
		return new GregorianCalendar(year, monthAndDay / 31 - 1, monthAndDay % 31 + 1);
	}

	private static Calendar addDays(Calendar date, int days) {
		Calendar result = (Calendar) date.clone();
		result.add(Calendar.DAY_OF_MONTH, days);
		return result;
	}

	@SuppressWarnings("unchecked")
	private static <T> T readField(Object wrapper, String name) {
		try {
			Field field = wrapper.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return (T) field.get(wrapper);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("No field " + name + " in " + wrapper.getClass().getName(), e);
		}
	}
}
