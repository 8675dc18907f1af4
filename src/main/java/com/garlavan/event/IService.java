/*
 * Declares the remote interface of the step service together with its Binder plumbing. Stub is the
 * service side: it registers itself under DESCRIPTOR, and onTransact turns each incoming
 * transaction code back into a method call. Proxy is the client side: it writes the interface
 * token and the arguments into a Parcel, sends it, and reads the reply. Both sides must agree on
 * the code numbers and on the order in which arguments and results are written and read. Adding or
 * reordering a method therefore means changing the Stub constants, onTransact and Proxy together.
 */
package com.garlavan.event;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 计步服务远程接口(按IService.aidl写出的Java)
 */
public interface IService extends IInterface {

	public static abstract class Stub extends Binder implements IService {
		private static final String DESCRIPTOR = "com.garlavan.event.IService";

		/**
		 * Codes run consecutively from FIRST_CALL_TRANSACTION, and onTransact handles only those
		 * between TRANSACTION_setUser and TRANSACTION_saveData2, so a code added after saveData2
		 * also needs that range check widened.
		 */
		static final int TRANSACTION_setUser = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_stopCalorie = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_startCalorie = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_getFrequency = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_getCalorie = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_getDistance = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_resetCalorie = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_resetData = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_saveData = IBinder.FIRST_CALL_TRANSACTION + 8;
		static final int TRANSACTION_saveData2 = IBinder.FIRST_CALL_TRANSACTION + 9;

		public Stub() {
			// Registers this object under DESCRIPTOR, so queryLocalInterface in asInterface finds
			// it when caller and service share a process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * 同一进程内返回服务端对象本身，否则返回代理
		 */
		public static IService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IService) {
				return (IService) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// INTERFACE_TRANSACTION asks which interface this Binder implements, and the reply is
			// the descriptor string alone.
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			// Codes outside this interface's range go to Binder's default handling.
			if (code < TRANSACTION_setUser || code > TRANSACTION_saveData2) {
				return super.onTransact(code, data, reply, flags);
			}
			// Checks that the caller wrote the same interface token first; Proxy.obtain writes it
			// at the start of every request.
			data.enforceInterface(DESCRIPTOR);
			switch (code) {
			case TRANSACTION_setUser:
				this.setUser(data.readString());
				break;
			case TRANSACTION_stopCalorie:
				this.stopCalorie();
				break;
			case TRANSACTION_startCalorie:
				this.startCalorie();
				break;
			case TRANSACTION_getFrequency:
				// Methods that return a value write the no-exception marker and then the value,
				// and return at once. The void methods break out to the shared writeNoException
				// below.
				int frequency = this.getFrequency();
				reply.writeNoException();
				reply.writeInt(frequency);
				return true;
			case TRANSACTION_getCalorie:
				double calorie = this.getCalorie();
				reply.writeNoException();
				reply.writeDouble(calorie);
				return true;
			case TRANSACTION_getDistance:
				double distance = this.getDistance();
				reply.writeNoException();
				reply.writeDouble(distance);
				return true;
			case TRANSACTION_resetCalorie:
				this.resetCalorie();
				break;
			case TRANSACTION_resetData:
				// Arguments are read in the order Proxy.resetData writes them: the float
				// sensitivity first, then the int interval.
				this.resetData(data.readFloat(), data.readInt());
				break;
			case TRANSACTION_saveData:
				this.saveData();
				break;
			case TRANSACTION_saveData2:
				this.saveData2();
				break;
			}
			reply.writeNoException();
			return true;
		}

		private static class Proxy implements IService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			/** 发送一次调用，返回已读过异常标志的应答(由调用方回收) */
			private Parcel call(int code, Parcel data) throws RemoteException {
				// The request Parcel is recycled here once the call has run, so callers must not
				// reuse it; readException rethrows any failure the service reported.
				Parcel reply = Parcel.obtain();
				try {
					mRemote.transact(code, data, reply, 0);
					reply.readException();
				} finally {
					data.recycle();
				}
				return reply;
			}

			private Parcel obtain() {
				// Every request starts with the interface token that Stub.onTransact enforces.
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				return data;
			}

			@Override
			public void setUser(String uId) throws RemoteException {
				Parcel data = obtain();
				data.writeString(uId);
				call(TRANSACTION_setUser, data).recycle();
			}

			@Override
			public void stopCalorie() throws RemoteException {
				call(TRANSACTION_stopCalorie, obtain()).recycle();
			}

			@Override
			public void startCalorie() throws RemoteException {
				call(TRANSACTION_startCalorie, obtain()).recycle();
			}

			@Override
			public int getFrequency() throws RemoteException {
				Parcel reply = call(TRANSACTION_getFrequency, obtain());
				// The value is read only after call has consumed the exception marker, which
				// matches the order in which Stub writes them.
				int result = reply.readInt();
				reply.recycle();
				return result;
			}

			@Override
			public double getCalorie() throws RemoteException {
				Parcel reply = call(TRANSACTION_getCalorie, obtain());
				double result = reply.readDouble();
				reply.recycle();
				return result;
			}

			@Override
			public double getDistance() throws RemoteException {
				Parcel reply = call(TRANSACTION_getDistance, obtain());
				double result = reply.readDouble();
				reply.recycle();
				return result;
			}

			@Override
			public void resetCalorie() throws RemoteException {
				call(TRANSACTION_resetCalorie, obtain()).recycle();
			}

			@Override
			public void resetData(float sensitivity, int interval) throws RemoteException {
				Parcel data = obtain();
				data.writeFloat(sensitivity);
				data.writeInt(interval);
				call(TRANSACTION_resetData, data).recycle();
			}

			@Override
			public void saveData() throws RemoteException {
				call(TRANSACTION_saveData, obtain()).recycle();
			}

			@Override
			public void saveData2() throws RemoteException {
				call(TRANSACTION_saveData2, obtain()).recycle();
			}
		}
	}

	public void setUser(String uId) throws RemoteException;

	public void stopCalorie() throws RemoteException;

	public void startCalorie() throws RemoteException;

	public int getFrequency() throws RemoteException;

	public double getCalorie() throws RemoteException;

	public double getDistance() throws RemoteException;

	public void resetCalorie() throws RemoteException;

	public void resetData(float sensitivity, int interval) throws RemoteException;

	public void saveData() throws RemoteException;

	public void saveData2() throws RemoteException;
}
