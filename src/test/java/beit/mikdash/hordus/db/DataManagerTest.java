/*
 * Checks that the data manager sorts categories by name and links each landmark to categories
 * through the ids it lists. It also checks that defaults come from landmark data set earlier, even
 * through a new instance, or else from a built-in set of 17 landmarks.
 */
package beit.mikdash.hordus.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import beit.mikdash.hordus.AppTestCase;
import beit.mikdash.hordus.model.Category;
import beit.mikdash.hordus.model.Landmark;

import java.util.ArrayList;

import org.junit.Test;

public class DataManagerTest extends AppTestCase {

	/**
	 * Six categories with ids 1 to 6, given out of alphabetical order so that the sort in
	 * GetCategories shows.
	 */
	private static final String CATEGORIES = "[{\"name\": \"Art\", \"id\": 1}, {\"name\": \"Religion\", \"id\": 2}, {\"name\": \"Culture\", \"id\": 3}, {\"name\": \"History\", \"id\": 4}, {\"name\": \"Politics\", \"id\": 5}, {\"name\": \"Nature\", \"id\": 6}]";
	/**
	 * One landmark, id 17, listing category ids 2 and 4, which are Religion and History.
	 */
	private static final String LANDMARKS = "[{\"id\": 17, \"name\": \"Western Wall\", \"caption\": \"\", \"external_url\": \"http://www.temple-guide.example/western-wall.html\", \"geolocation_lat\": 31.7767, \"geolocation_long\": 35.2343, \"geolocation_alt\": 740.0, \"categories\": [2, 4]}]";

	@Test
	public void CategoriesAreSortedAndLandmarksJoinThemById() throws Exception {
		DataManager dm = DataManager.getInstance();
		dm.InitCategoriesFromJson(CATEGORIES);
		dm.InitLandMarksFromJson(LANDMARKS);

		ArrayList<String> names = new ArrayList<String>();
		for (Category cat : dm.GetCategories())
			names.add(cat.toString());
		assertEquals("[Art, Culture, History, Nature, Politics, Religion]", names.toString());
		Landmark wall = dm.GetLandmarks().get(0);
		// The names follow the landmark's own id order, 2 then 4, not the sorted category order.
		assertEquals("Religion,History", wall.getCategories());
		assertTrue(wall.inCategory(4) && !wall.inCategory(3));
	}

	@Test
	public void DefaultsAreTheKeptDataOrElseTheBuiltIn() throws Exception {
		DataManager.getInstance().LoadDefaults();
		assertEquals(17, DataManager.getInstance().GetLandmarks().size());
		for (Landmark land : DataManager.getInstance().GetLandmarks())
			assertTrue(land.GetName(), land.GetLocation().getLongitude() > 35 && land.GetLocation().getLongitude() < 36);

		DataManager.getInstance().InitLandMarksFromJson(LANDMARKS);
		// A fresh manager, not the singleton, still loads the single landmark set on the singleton
		// just above.
		DataManager kept = new DataManager(app);
		kept.LoadDefaults();
		assertEquals(1, kept.GetLandmarks().size());
		assertEquals("Western Wall", kept.GetLandmarks().get(0).GetName());
	}
}
