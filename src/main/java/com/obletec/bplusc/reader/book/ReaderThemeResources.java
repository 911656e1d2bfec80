package com.obletec.bplusc.reader.book;

import com.norvovik.client.R;

/**
 * Per-theme background tables indexed by theme level 0-5; all six arrays must keep the same length
 * and order.
 */
public class ReaderThemeResources {
	/**
	 * 0 means the level has no drawable, so only levels 2 and 3 have image backgrounds.
	 */
	public static Integer [] bgDrawables = {0,//Level0
		0,//Level1
		R.drawable.cmcc_reader_bg3,
		R.drawable.cmcc_reader_bg5,
		0,
		0,};
	
	/**
	 * No-frame versions of bgDrawables, with the same slots left at 0.
	 */
	public static Integer [] bgDrawablesNoFrame = {0,//Level0
		0,//Level1
		R.drawable.cmcc_reader_bg3_noframe,
		R.drawable.cmcc_reader_bg5_noframe,
		0,
		0,};
	
	/**
	 * ARGB colours stored as signed ints.
	 */
	public static Integer [] bgColorsA = {
		-528410,   // Level0
		-11905702, // Level1
		-2770014,  // Level2
		-335136,   // Level3
		-16251904, // Level4
		-14935012, // Level5
	};

	public static Integer [] bgColorsB = {
		-12960454, // Level0
		-7039332,  // Level1
		-10599634, // Level2
		-10796221, // Level3
		-11385798, // Level4
		-9474193,  // Level5
	};

	public static Integer [] bgColorsC = {
		-5201003,  // Level0
		-8683132,  // Level1
		-6846854,  // Level2
		-1987406,  // Level3
		-11318716, // Level4
		-10790053, // Level5
	};

	public static Integer [] bgColorsD = {
		-2634045,  // Level0
		-10195856, // Level1
		-4806756,  // Level2
		-997942,   // Level3
		-13357527, // Level4
		-12435136, // Level5
	};

	public static Integer [] bgColorsE = { 
		-5142147,  // Level0
		-8416098,  // Level1
		-10209231, // Level2
		-3514774,  // Level3
		-10205132, // Level4
		-10590626, // Level5
	};
}
