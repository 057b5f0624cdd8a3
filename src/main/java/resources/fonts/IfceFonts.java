/*
 * Loads the bundled regular UI font from the classpath into JavaFX at size 14 when LoadFonts is
 * called.
 */
package resources.fonts;

import java.io.IOException;
import java.io.InputStream;

import javafx.scene.text.Font;

public class IfceFonts 
{
	
	// Loads the fonts that the app uses
	
	
	public void LoadFonts()
	{
		// Try-with-resources closes the font stream once loading finishes.
		try(InputStream fontStream = getClass().getResourceAsStream("/fonts/NotoSansUI-Regular.ttf"))
		{
			Font.loadFont(fontStream, 14);
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}



}
