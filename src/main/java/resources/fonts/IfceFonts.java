package resources.fonts;

import javafx.scene.text.Font;

public class IfceFonts 
{
	
	// Loads the fonts that the app uses
	
	
	public void LoadFonts()
	{
		// The leading slash resolves the path from the classpath root, not from this package.
		Font.loadFont(getClass().getResourceAsStream("/fonts/NotoSansUI-Regular.ttf"), 14);			
	}



}
