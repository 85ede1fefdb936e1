/*
 * A GLTexture that starts with texture id 0 and loads its image only when loadTexture is called,
 * from the path joined under the application home folder's device directory.
 */
package com.braverex.app;

import com.braverex.glui.GLTexture;
import com.braverex.glui.TextureManager;
import com.braverex.sync.interfaces.ApplicationService;

public class DynamicTexture extends GLTexture{
	
	private String path;
	private boolean loaded;
	
	public DynamicTexture(String path, int xSize, int ySize) {
		super(0, xSize, ySize);
		this.path = path;
		loaded = false;
	}

	public void loadTexture(){
		super.setTexture(TextureManager.loadTextureDynamic(ApplicationService.homeFolder + "device/" + path));
		loaded = true;
	}
	
	public void releaseTexture(){
		// The flag limits release to once per load.
		if (loaded == false)
			return;
		release();
		loaded = false;
	}

	

}
