/*
 * Asks ConnectivityManager for a cellular network and a WiFi network and keeps each one in a
 * static field owned by XCGuideActivity (myCellNetwork, myWiFiNetwork) for later socket binding.
 * Each bind method stores its NetworkCallback in a static field here, so the matching unbind
 * method can unregister that same object and then clear the network field. The callbacks set the
 * field when the network becomes available or unblocked and clear it when it is lost, unavailable
 * or blocked. A bind call should come before its unbind, since the unbind uses the stored
 * callback.
 */
package misavia.xc_guide;

import static misavia.xc_guide.XCGuideActivity.androidVersionInt;
import static misavia.xc_guide.XCGuideActivity.myCellNetwork;
import static misavia.xc_guide.XCGuideActivity.myConnectivityManager;
import static misavia.xc_guide.XCGuideActivity.myWiFiNetwork;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.util.Log;

/**
 * Requests cellular and WiFi networks so that sockets can be bound to a specific network interface
 */
class SocketBindings {

    /**
     * The last callback registered by each bind call; unbind can only unregister the object held
     * here.
     */
    private static ConnectivityManager.NetworkCallback myCellCallback;
    private static ConnectivityManager.NetworkCallback myWiFiCallback;

    /**
     * Any exception while building or requesting is logged and swallowed, leaving myCellNetwork as
     * it was.
     */
    public static void bindCellular() {

        try {
            NetworkRequest.Builder myCellBuilder = new NetworkRequest.Builder();
            // requestNetwork, unlike just registering a callback, asks the system to bring up a
            // network with this transport, so mobile data can be used while WiFi is the default.
            myCellBuilder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
            NetworkRequest myCellRequest = myCellBuilder.build();

            // The assignment inside the argument stores the callback before it is registered, so
            // unBindCellular sees the same object.
            myConnectivityManager.requestNetwork(myCellRequest, myCellCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    try {
                        myCellNetwork = network;
                        Log.d("XCGlog", "SocketBinding Mobile available");
                    } catch (Exception e) {
                        Log.d("XCGlog", "SocketBinding Mobile fail " + e.getMessage());
                    }
                }

                @Override
                public void onBlockedStatusChanged(Network network, boolean blocked) {
                    // A block clears the field; an unblock gives the network back.
                    myCellNetwork = blocked ? null : network;
                    Log.d("XCGlog", "SocketBinding Mobile changed " + blocked);
                }

                @Override
                public void onLost(Network network) {
                    // Cleared so any reader of the shared field sees no cellular network until
                    // onAvailable runs again.
                    myCellNetwork = null;
                    Log.d("XCGlog", "SocketBinding Mobile lost");
                }

                @Override
                public void onUnavailable() {
                    myCellNetwork = null;
                    Log.d("XCGlog", "SocketBinding Mobile unavailable");
                }
            });
        } catch (Exception e) {
            Log.d("XCGlog", "SocketBinding bindCellular fail " + e.getMessage());
        }
    }

    public static void unBindCellular() {
        // Lollipop (API level 21) is the first level that has NetworkRequest and network
        // callbacks.
        if (androidVersionInt >= Build.VERSION_CODES.LOLLIPOP) {

            try {
                // Any exception is logged and the field below is still cleared.
                myConnectivityManager.unregisterNetworkCallback(myCellCallback);
                Log.d("XCGlog", "SocketBinding unBindCellular successful");

            } catch (Exception e) {
                Log.d("XCGlog", "SocketBinding unBindCellular fail " + e.getMessage());
            }

            // Cleared here because no further callbacks arrive once the callback is unregistered.
            myCellNetwork = null;

        } else {
            Log.d("XCGlog", "SocketBinding unBindCellular " + androidVersionInt + " is not Lollipop");
        }
    }


    public static void bindWiFi() {
        // Below Lollipop nothing is requested and myWiFiNetwork keeps its current value.
        if (androidVersionInt >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                NetworkRequest.Builder myWiFiBuilder = new NetworkRequest.Builder();
                myWiFiBuilder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
                // Stores the callback in the same statement as the request, as bindCellular does.
                myConnectivityManager.requestNetwork(myWiFiBuilder.build(), myWiFiCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        try {
                            myWiFiNetwork = network;
                            Log.d("XCGlog", "SocketBinding WiFi available");
                        } catch (Exception e) {
                            Log.d("XCGlog", "SocketBinding WiFi fail " + e.getMessage());
                        }
                    }

                    @Override
                    public void onBlockedStatusChanged(Network network, boolean blocked) {
                        // A block clears the field; an unblock gives the network back.
                        myWiFiNetwork = blocked ? null : network;
                        Log.d("XCGlog", "SocketBinding WiFi changed " + blocked);
                    }

                    @Override
                    public void onLost(Network network) {
                        myWiFiNetwork = null;
                        Log.d("XCGlog", "SocketBinding WiFi Lost");
                    }

                    @Override
                    public void onUnavailable() {
                        myWiFiNetwork = null;
                        Log.d("XCGlog", "SocketBinding WiFi Unavailable");
                    }
                });
            } catch (Exception e) {
                Log.d("XCGlog", "SocketBinding bindWiFi fail " + e.getMessage());
            }
        } else {
            Log.d("XCGlog", "SocketBinding bindWiFi fail " + androidVersionInt + " is not Lollipop");
        }
    }

    public static void unBindWiFi() {
        if (androidVersionInt >= Build.VERSION_CODES.LOLLIPOP) {

            try {
                // Any exception is logged and myWiFiNetwork is still cleared below.
                myConnectivityManager.unregisterNetworkCallback(myWiFiCallback);
                Log.d("XCGlog", "SocketBinding unBindWiFi successful");
            } catch (Exception e) {
                Log.d("XCGlog", "SocketBinding unBindWiFi fail " + e.getMessage());
            }

            myWiFiNetwork = null;
        } else {
            Log.d("XCGlog", "SocketBinding unBindWiFi " + androidVersionInt + " is not Lollipop");
        }
    }
}
