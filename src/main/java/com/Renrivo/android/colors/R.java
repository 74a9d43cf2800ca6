package com.Renrivo.android.colors;

public final class R {
	public static final class color {
		public color() {
		}


		public static final int nameA;
		public static final int nameB;
		public static final int nameC;
		public static final int nameD;
		public static final int nameE;
		public static final int nameF;
		public static final int nameFallback;
		public static final int nameG;
		public static final int nameH;
		public static final int nameI = 2131558529;
		public static final int nameJ;
		public static final int nameK;
		public static final int nameL;
		public static final int nameM;
		public static final int nameN;
		public static final int nameO;
		public static final int nameP;
		public static final int nameQ;
		public static final int nameR;
		public static final int nameS;
		public static final int nameT;
		public static final int nameU;
		public static final int nameV;
		public static final int nameW;
		public static final int nameX;
		public static final int nameY;
		public static final int nameZ;

		static {
			nameA = 2131558520;
			nameB = 2131558521;
			nameC = 2131558522;
			nameD = 2131558523;
			nameE = 2131558524;
			nameF = 2131558525;
			nameFallback = 2131558526;
			nameG = 2131558527;
			nameH = 2131558528;
			nameJ = 2131558530;
			nameK = 2131558531;
			nameL = 2131558532;
			nameM = 2131558533;
			nameN = 2131558534;
			nameO = 2131558535;
			nameP = 2131558536;
			nameQ = 2131558537;
			nameR = 2131558538;
			nameS = 2131558539;
			nameT = 2131558540;
			nameU = 2131558541;
			nameV = 2131558542;
			nameW = 2131558543;
			nameX = 2131558544;
			nameY = 2131558545;
			nameZ = 2131558546;
		}
	}
}
