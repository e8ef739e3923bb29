package beit.mikdash.hordus;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class BeitMikdashApplicationTest extends AppTestCase {

	@Test
	public void EachLanguageHasItsServerCodeAndLocale() {
		String[] languages = { "English", "Hebrew", "Russian", "Spanish", "French" };
		String[] codes = { "en", "he", "ru", "es", "fr" };
		for (int i = 0; i < languages.length; i++) {
			BeitMikdashApplication.SetLanguage(languages[i]);
			assertEquals(codes[i], BeitMikdashApplication.GetLanguageCode());
			assertEquals(new Locale(codes[i]), app.getResources().getConfiguration().locale);
		}
	}
}
