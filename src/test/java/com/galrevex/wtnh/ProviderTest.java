/*
 * Covers choosing a provider: the first start with none saved, the city search, station picks, the
 * compass search by position, and the start-time check that compares the saved position with the
 * device's. The search helpers type into the field and then wait until
 * SelectProviderPage.provider_cities holds the expected result before reading the list.
 */
package com.galrevex.wtnh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galrevex.common.windows.PageManager;
import com.galrevex.common.windows.SelectProviderPage;

import feedserver.FeedServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ProviderTest extends AppTest {

	private void search(String text) {
		((EditText) activity.findViewById(R.id.search_edittext)).setText(text);
		// One idle lets the app react to the typed text before anything is checked.
		idle();
	}

	/** Searches and waits for the cities found, the last ending with the text given */
	private void search(String text, int found, String last) {
		search(text);
		// Matching the last city's ending as well as the count keeps an earlier search of the same
		// length from passing; when found is 0 the index is skipped.
		await(() -> SelectProviderPage.provider_cities.length == found && (found == 0 || SelectProviderPage.provider_cities[found - 1].endsWith(last)));
		assertEquals(found, count(R.id.citylist));
	}

	private int count(int listId) {
		return ((ListView) activity.findViewById(listId)).getCount();
	}

	private void answerLocationDialog(int button) {
		// The dialog comes up only after launch's own work, so it is awaited before its button is
		// pressed.
		await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
	}

	@Test
	public void firstStartOpensTheCitySearch() {
		locate(41.31, -72.92);
		launch();
		await(R.layout.selectprovidercitypage);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.hintview).getVisibility());
		assertEquals(activity.getString(R.string.MNP_Help_Text), text(R.id.hintview));
		// The position is saved as text at the first start, in the form String.valueOf gives, so
		// 41.31 is stored as "41.31".
		assertEquals("41.31", preferences().getString("last_latitude", ""));
	}

	@Test
	public void citySearchListsTheCitiesThatMatch() {
		launch();
		await(R.layout.selectprovidercitypage);
		// Each city is kept as "06510###New Haven, CT", so endsWith checks the city, while the row
		// shows the zip code and the city apart.
		search("New H", 1, "New Haven, CT");
		View row = ((ListView) activity.findViewById(R.id.citylist)).getAdapter().getView(0, null, null);
		assertEquals("New Haven, CT", text(row, R.id.city_state));
		assertEquals("06510", text(row, R.id.zipcode));
		search("Zzzz", 0, "");
		// A search with no match brings the hint back, and an empty field hides the city list.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.hintview).getVisibility());
		search("");
		assertEquals(View.GONE, activity.findViewById(R.id.citylist).getVisibility());
	}

	@Test
	public void pickingCityAndStationLoadsThatProvider() {
		launch();
		await(R.layout.selectprovidercitypage);
		search("Hartford", 1, "Hartford, CT");
		tap(R.id.citylist, 0);
		await(R.layout.selectproviderstationpage);
		back();
		// Back from the station page returns to the city search instead of finishing.
		assertEquals(R.layout.selectprovidercitypage, ScreenManager.getCurrentScreenId());
		search("New Haven", 1, "New Haven, CT");
		tap(R.id.citylist, 0);
		// Waiting for the station row as well as the screen keeps the tap off a list that is still
		// loading.
		await(() -> ScreenManager.getCurrentScreenId() == R.layout.selectproviderstationpage && count(R.id.station_list) == 1);
		View station = tap(R.id.station_list, 0);
		assertEquals("WTNH News 8", text(station, R.id.text_station));
		assertEquals("New Haven, CT", text(station, R.id.text_location));
		awaitHome();
		// Picking the station saves its bootstrap URL and loads home, the state saveProvider sets
		// by hand.
		assertEquals(FeedServer.BASE + "/feeds/bootstrap.xml", preferences().getString("bootstrap_url", ""));
	}

	@Test
	public void compassSearchesByPositionOnlyWhenThereIsOne() {
		launch();
		await(R.layout.selectprovidercitypage);
		activity.findViewById(R.id.compass_button).performClick();
		// With no position known, the compass shows the GPS error and stays on the page.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.gps_error).getVisibility());
		locate(39.7, -105.0);
		activity.findViewById(R.id.compass_button).performClick();
		// Once a position exists, the search by it lists the single station for those coordinates.
		await(() -> ScreenManager.getCurrentScreenId() == R.layout.selectproviderstationpage && count(R.id.station_list) == 1);
		assertEquals("KDEN 4 News", text(tap(R.id.station_list, 0), R.id.text_station));
	}

	@Test
	public void movingFarAsksForANewProvider() {
		saveProvider();
		// The saved position lies far from the device's at 41.31, -72.92, which brings the dialog;
		// Yes opens the station list for the new position.
		preferences().edit().putString("last_latitude", "39.75").putString("last_longitude", "-104.99").commit();
		launch();
		answerLocationDialog(DialogInterface.BUTTON_POSITIVE);
		await(() -> ScreenManager.getCurrentScreenId() == R.layout.selectproviderstationpage && count(R.id.station_list) == 1);
	}

	@Test
	public void stayingAtTheSavedPositionSouthAndWestOfZeroAsksNothing() {
		saveProvider();
		locate(-34.6, -58.38);
		// Negative coordinates equal to the saved ones count as no move, so home loads without any
		// dialog.
		preferences().edit().putString("last_latitude", "-34.6").putString("last_longitude", "-58.38").commit();
		launch();
		awaitHome();
	}

	@Test
	public void unknownPositionAsksAndNoKeepsTheProvider() {
		saveProvider();
		// A position of 0, 0 still brings the dialog; No keeps the saved provider and loads home.
		locate(0, 0);
		launch();
		answerLocationDialog(DialogInterface.BUTTON_NEGATIVE);
		awaitHome();
		choose(ScreenManager.MENU_ITEM_SELECT_PROVIDER);
		assertEquals(R.layout.selectprovidercitypage, ScreenManager.getCurrentScreenId());
		// Choosing a provider later opens the city search while the home page stays alone on the
		// page stack.
		assertEquals(1, PageManager.getStackSize());
	}
}
