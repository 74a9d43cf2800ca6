package com.Renrivo.android.slitte.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseIntArray;

/**
 * A SparseIntArray that can be put into a Bundle.
 */
public class SparseIntArrayParcelable extends SparseIntArray implements Parcelable {

	public static final Creator<SparseIntArrayParcelable> CREATOR = new Creator<SparseIntArrayParcelable>() {
		@Override
		public SparseIntArrayParcelable createFromParcel(Parcel _source) {
			SparseIntArrayParcelable array = new SparseIntArrayParcelable();
			int iSize = _source.readInt();
			for (int i = 0; i < iSize; i++) {
				int iKey = _source.readInt();
				array.put(iKey, _source.readInt());
			}
			return array;
		}

		@Override
		public SparseIntArrayParcelable[] newArray(int _iSize) {
			return new SparseIntArrayParcelable[_iSize];
		}
	};

	public SparseIntArrayParcelable() {
		super();
	}

	/**
	 * Copies the entries of _array; null gives an empty array.
	 */
	public SparseIntArrayParcelable(SparseIntArray _array) {
		super();
		if (_array != null) {
			for (int i = 0; i < _array.size(); i++) {
				put(_array.keyAt(i), _array.valueAt(i));
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel _dest, int _iFlags) {
		_dest.writeInt(size());
		for (int i = 0; i < size(); i++) {
			_dest.writeInt(keyAt(i));
			_dest.writeInt(valueAt(i));
		}
	}
}
