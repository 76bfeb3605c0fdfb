/*
 * Defines the binder interface for controlling the screen filter across processes, with one query
 * or setter per feature, each returning a boolean. Callers get an implementation through
 * Stub.asInterface, which returns the service object itself when it is in the same process or a
 * Proxy around the remote binder otherwise. Proxy methods write the descriptor and, for setters,
 * the flag as an int, then send a numbered transaction. Stub.onTransact checks the descriptor,
 * reads the same fields in the same order, calls the concrete service method and writes back an
 * exception marker and the result. Transaction numbers and field order on both sides must stay in
 * step.
 */
package personal.mbbibbo.screenfilter;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method can throw RemoteException when the call crosses processes and the binder fails.
 */
public interface IScreenFilterService extends IInterface
{
    public abstract boolean isFilterOn() throws RemoteException;
    public abstract boolean setFilterOn(boolean enabled) throws RemoteException;
    public abstract boolean isNightMode() throws RemoteException;
    public abstract boolean setNightMode(boolean enabled) throws RemoteException;
    public abstract boolean setBlueFilter(boolean enabled) throws RemoteException;
    public abstract boolean setGrayscale(boolean enabled) throws RemoteException;
    public abstract boolean setInverted(boolean enabled) throws RemoteException;
    public abstract boolean setDimmed(boolean enabled) throws RemoteException;
    public abstract boolean setAutoStart(boolean enabled) throws RemoteException;
    
    /**
     * Service-side base class: a concrete service extends it and implements the nine methods, and
     * the Stub turns incoming transactions into calls on them.
     */
    public static abstract class Stub extends Binder implements IScreenFilterService {
        /**
         * Client-side implementation that turns each method into a transaction on the remote
         * binder; its only state is that binder.
         */
        private static class Proxy implements IScreenFilterService {
            // some properties --------
            private IBinder remote;
            
            // constructor --------
            Proxy(IBinder remote) {
                this.remote = remote;
            }
            
            // functions -------
            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder rather than the proxy, so callers can pass on
                // or compare the real binder.
                return remote;
            }
            
            /**
             * Query with no arguments: the request holds only the descriptor and uses transaction
             * code 8.
             */
            @Override
            public boolean isFilterOn() throws RemoteException
            {
                // Parcels come from a shared pool and are handed back in the finally block even
                // when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    // Must equal the descriptor the Stub enforces, or the service side throws
                    // SecurityException instead of running the method.
                    data.writeInterfaceToken("personal.mbbibbo.screenfilter.IScreenFilterService");
                    // Flags 0 makes a blocking call that waits for the reply parcel to be filled.
                    remote.transact(8, data, _reply, 0);
                    // Rethrows any exception the service wrote into the reply, before the result
                    // int is read.
                    _reply.readException();
                    // The service writes 1 or 0; any nonzero value is read as true.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            
            @Override
            public boolean setFilterOn(boolean enabled) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    
                    data.writeInterfaceToken("personal.mbbibbo.screenfilter.IScreenFilterService");
                    // Booleans travel as ints, 1 for true and 0 for false, matching the readInt in
                    // onTransact.
                    int _enabled_int = (enabled) ? 1 : 0;
                    data.writeInt(_enabled_int);
                    
                    // Code 1 selects the setFilterOn branch in onTransact.
                    remote.transact(1, data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            
            /**
             * Same shape as isFilterOn, using code 9.
             */
            @Override
            public boolean isNightMode() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken("personal.mbbibbo.screenfilter.IScreenFilterService");
                    remote.transact(9, data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            
            @Override
            public boolean setNightMode(boolean enabled) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken("personal.mbbibbo.screenfilter.IScreenFilterService");
                    int _enabled_int = (enabled) ? 1 : 0;
                    data.writeInt(_enabled_int);
                    // Code 2 maps to setNightMode in onTransact.
                    remote.transact(2, data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            
            @Override
            public boolean setBlueFilter(boolean enabled) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken("personal.mbbibbo.screenfilter.IScreenFilterService");
                    int _enabled_int = (enabled) ? 1 : 0;
                    data.writeInt(_enabled_int);
                    // Code 3 maps to setBlueFilter.
                    remote.transact(3, data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            
            @Override
            public boolean setGrayscale(boolean enabled) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken("personal.mbbibbo.screenfilter.IScreenFilterService");
                    int _enabled_int = (enabled) ? 1 : 0;
                    data.writeInt(_enabled_int);
                    // Code 4 maps to setGrayscale.
                    remote.transact(4, data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            
            @Override
            public boolean setInverted(boolean enabled) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken("personal.mbbibbo.screenfilter.IScreenFilterService");
                    int _enabled_int = (enabled) ? 1 : 0;
                    data.writeInt(_enabled_int);
                    // Code 5 maps to setInverted.
                    remote.transact(5, data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            
            @Override
            public boolean setDimmed(boolean enabled) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken("personal.mbbibbo.screenfilter.IScreenFilterService");
                    int _enabled_int = (enabled) ? 1 : 0;
                    data.writeInt(_enabled_int);
                    // Code 6 maps to setDimmed.
                    remote.transact(6, data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            
            @Override
            public boolean setAutoStart(boolean enabled) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken("personal.mbbibbo.screenfilter.IScreenFilterService");
                    int _enabled_int = (enabled) ? 1 : 0;
                    data.writeInt(_enabled_int);
                    // Code 7 maps to setAutoStart.
                    remote.transact(7, data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    data.recycle();
                }
                return _result;
            }
        }
        
        // constructor --------
        public Stub()
        {
            // Registers this object under the descriptor so queryLocalInterface returns it in the
            // same process, which lets asInterface skip the Proxy.
            this.attachInterface(this, "personal.mbbibbo.screenfilter.IScreenFilterService");
        }

        // functions ---------
        public static IScreenFilterService asInterface(IBinder binder) {
            // Turns a binder from a service connection into the interface: null stays null, a
            // local Stub comes back as is, and anything else is wrapped in a Proxy.
            IScreenFilterService _result;
            if (binder == null) {
                _result = null;
            }
            else {
                IInterface _iinterface = binder.queryLocalInterface("personal.mbbibbo.screenfilter.IScreenFilterService");
                // A local object under the descriptor that does not implement this interface falls
                // through to the Proxy path.
                if ((_iinterface != null) && (_iinterface instanceof IScreenFilterService)) {
                    _result = (IScreenFilterService)_iinterface;
                } else {
                    _result = new IScreenFilterService.Stub.Proxy(binder);
                }
            }
            return _result;
        }
        
        @Override
        public IBinder asBinder() {
            // The Stub is its own binder, so a local caller gets the same object back.
            return this;
        }

        /**
         * Dispatches an incoming transaction by code; each branch reads arguments in the order the
         * Proxy wrote them, so adding a method needs a new code on both sides.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel _reply, int flags) throws RemoteException {
            boolean _result;
            boolean set;
            
            switch (code) {
            case 8:
            	// Throws SecurityException before any method runs if the caller's token is not
            	// this descriptor.
            	data.enforceInterface("personal.mbbibbo.screenfilter.IScreenFilterService");
                _result = this.isFilterOn();
                // The no-exception marker goes first because the Proxy calls readException before
                // readInt.
                _reply.writeNoException();
                _reply.writeInt(_result ? 1 : 0);
                break;
            case 1:
                data.enforceInterface("personal.mbbibbo.screenfilter.IScreenFilterService");
                // Nonzero from the caller means true, e.g. an int of 1 turns the filter on.
                set = (0 != data.readInt());
                _result = this.setFilterOn(set);
                _reply.writeNoException();
                _reply.writeInt(_result ? 1 : 0);
                break;
                
            case 9:
            	data.enforceInterface("personal.mbbibbo.screenfilter.IScreenFilterService");
                _result = this.isNightMode();
                _reply.writeNoException();
                _reply.writeInt(_result ? 1 : 0);
                break;
            case 2:
                data.enforceInterface("personal.mbbibbo.screenfilter.IScreenFilterService");
                set = (0 != data.readInt());
                _result = this.setNightMode(set);
                _reply.writeNoException();
                _reply.writeInt(_result ? 1 : 0);
                break;
            case 3:
                data.enforceInterface("personal.mbbibbo.screenfilter.IScreenFilterService");
                set = (0 != data.readInt());
                _result = this.setBlueFilter(set);
                _reply.writeNoException();
                _reply.writeInt(_result ? 1 : 0);
                break;
            case 4:
                data.enforceInterface("personal.mbbibbo.screenfilter.IScreenFilterService");
                set = (0 != data.readInt());
                _result = this.setGrayscale(set);
                _reply.writeNoException();
                _reply.writeInt(_result ? 1 : 0);
                break;
            case 5:
                data.enforceInterface("personal.mbbibbo.screenfilter.IScreenFilterService");
                set = (0 != data.readInt());
                _result = this.setInverted(set);
                _reply.writeNoException();
                _reply.writeInt(_result ? 1 : 0);
                break;
            case 6:
                data.enforceInterface("personal.mbbibbo.screenfilter.IScreenFilterService");
                set = (0 != data.readInt());
                _result = this.setDimmed(set);
                _reply.writeNoException();
                _reply.writeInt(_result ? 1 : 0);
                break;
            case 7:
                data.enforceInterface("personal.mbbibbo.screenfilter.IScreenFilterService");
                set = (0 != data.readInt());
                _result = this.setAutoStart(set);
                _reply.writeNoException();
                _reply.writeInt(_result ? 1 : 0);
                break;
            // It replies with the descriptor and reads no interface token.
            case INTERFACE_TRANSACTION:
                _reply.writeString("personal.mbbibbo.screenfilter.IScreenFilterService");
                break;
        	// Codes not listed here go to Binder's own handling, which decides the return value.
        	default:
        		return super.onTransact(code, data, _reply, flags);
            }
            
            // True tells the binder layer the code was handled and the reply parcel is filled.
            return true;
        }
    }
}
