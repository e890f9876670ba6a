package de.rendavia.mticket.response;

public final class R {
	public static final class AttrIds {
	}

	public static final class LayoutIds {
		public static int layoutId;

		static {
			layoutId = 0x7f030000;
		}

	}

	public static final class DrawableIds {
		public static int drawableId;

		static {
			drawableId = 0x7f020000;
		}

	}



}
