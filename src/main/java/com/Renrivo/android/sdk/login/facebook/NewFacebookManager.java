/*
 * Wraps the Facebook SDK's static login state in a lazily created singleton whose only own state
 * is an optional access-token tracker. initAccessToken has to run first; until then
 * getCurrentToken yields null, so every getter returns null and every permission check fails.
 * Login and permission requests share the private logIn. It registers a result callback on the
 * caller's CallbackManager and starts the SDK login, and the activity must forward its activity
 * results to that manager for the callback to fire. checkIn and requestFriends go through
 * requestPermissions first and issue their asynchronous Graph requests only once the permission is
 * granted.
 */
package com.Renrivo.android.sdk.login.facebook;

import android.app.Activity;
import android.content.Context;

import com.Renrivo.android.sdk.login.events.OnLoginDoneEvent;
import com.Renrivo.android.sdk.login.events.OnLogoutDoneEvent;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Facebook login of the app on the Facebook SDK: logs in and out, asks for permissions, checks in
 * at the location's place and loads the friend list. A finished login posts OnLoginDoneEvent and a
 * logout of a Facebook login posts OnLogoutDoneEvent on the app's event bus.
 */
public class NewFacebookManager
{
    /**
     * Read permissions asked for by a plain login.
     */
    private static final List<String> LOGIN_PERMISSIONS = Arrays.asList("public_profile", "user_friends");
    /**
     * A permission list that contains this entry is sent as a publish login instead of a read
     * login.
     */
    private static final String PUBLISH_PERMISSION = "publish_actions";

    /**
     * Lives until clearInstance; the next getINSTANCE after that builds a fresh one.
     */
    private static NewFacebookManager INSTANCE;

    /**
     * Non-null only between startTracking and stopTracking.
     */
    private AccessTokenTracker m_accessTokenTracker;

    private NewFacebookManager()
    {
    }

    public static NewFacebookManager getINSTANCE()
    {
        if(INSTANCE == null)
            INSTANCE = new NewFacebookManager();
        return INSTANCE;
    }

    //drops the singleton and the Facebook login it holds
    public void clearInstance()
    {
        // Tracking stops before the logout, so the token change caused by logOut does not reach
        // the old callback.
        stopTracking();
        if(FacebookSdk.isInitialized())
            LoginManager.getInstance().logOut();
        INSTANCE = null;
    }

    //initializes the SDK, which loads the cached access token
    public void initAccessToken(Context _context, int _appIdRes)
    {
        // Only the first call configures the SDK; later calls with another app ID resource change
        // nothing.
        if(!FacebookSdk.isInitialized())
        {
            FacebookSdk.setApplicationId(_context.getString(_appIdRes));
            FacebookSdk.sdkInitialize(_context.getApplicationContext());
        }
    }

    //calls back whenever the access token changes
    public void startTracking(final ICallback _callback)
    {
        // Dropping any earlier tracker first keeps at most one callback listening.
        stopTracking();
        // Without an initialized SDK no tracker is made, and the callback never fires.
        if(!FacebookSdk.isInitialized())
            return;
        // The SDK's tracker starts listening when it is constructed, so no separate start call
        // follows.
        m_accessTokenTracker = new AccessTokenTracker()
        {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken _oldAccessToken, AccessToken _currentAccessToken)
            {
                // Both tokens are ignored, so the callback only learns that a change happened.
                if(_callback != null)
                    _callback.callback();
            }
        };
    }

    public void stopTracking()
    {
        if(m_accessTokenTracker != null)
        {
            m_accessTokenTracker.stopTracking();
            m_accessTokenTracker = null;
        }
    }

    public void login(Activity _activity, CallbackManager _callbackManager, final IValueCallback<Boolean> _callback)
    {
        // A plain login always asks for read permissions, never publish.
        logIn(_activity, _callbackManager, LOGIN_PERMISSIONS, false, new IValueCallback<Boolean>()
        {
            @Override
            public void callback(Boolean _success)
            {
                // The event goes out before the caller's callback, also on cancel or error, then
                // carrying false.
                EventBus.getInstance().post(new OnLoginDoneEvent(_success));
                if(_callback != null)
                    _callback.callback(_success);
            }
        });
    }

    //logs out of Facebook; only a logout of an existing Facebook login posts OnLogoutDoneEvent
    public void logout()
    {
        // When the SDK isn't initialized, getCurrentToken is null too, so nothing happens.
        if(getCurrentToken() != null)
        {
            LoginManager.getInstance().logOut();
            EventBus.getInstance().post(new OnLogoutDoneEvent());
        }
    }

    //asks for the permissions the current token lacks; calls back true when all are granted
    public void requestPermissions(Activity _activity, CallbackManager _callbackManager, ArrayList<String> _permissions, IValueCallback<Boolean> _callback)
    {
        // Null permissions count as nothing to ask. The callback then reports only whether a token
        // exists. Example: a token that already holds user_friends gives true at once, with no
        // dialog.
        if(_permissions == null || hasPermissions(_permissions))
        {
            if(_callback != null)
                _callback.callback(getCurrentToken() != null);
            return;
        }
        // The whole list goes into one login, as a publish login when it contains publish_actions
        // and as a read login otherwise.
        logIn(_activity, _callbackManager, _permissions, _permissions.contains(PUBLISH_PERMISSION), _callback);
    }

    //posts a check-in at the place with the given Facebook ID
    public void checkIn(Activity _activity, CallbackManager _callbackManager, final String _placeID, final ICallback _callback)
    {
        // A null place ID returns without calling back.
        if(_placeID == null)
            return;
        ArrayList<String> permissions = new ArrayList<String>();
        permissions.add(PUBLISH_PERMISSION);
        requestPermissions(_activity, _callbackManager, permissions, new IValueCallback<Boolean>()
        {
            @Override
            public void callback(Boolean _granted)
            {
                // A refusal is not reported; the callback is never called.
                if(!_granted)
                    return;
                try
                {
                    JSONObject post = new JSONObject();
                    post.put("place", _placeID);
                    // The token is read again here because the permission login may have replaced
                    // it.
                    GraphRequest.newPostRequest(getCurrentToken(), "me/feed", post, new GraphRequest.Callback()
                    {
                        @Override
                        public void onCompleted(GraphResponse _response)
                        {
                            // A failed post is not reported either; the callback runs only on
                            // success.
                            if(_response.getError() == null && _callback != null)
                                _callback.callback();
                        }
                    }).executeAsync();
                }
                catch(Exception _ex)
                {
                    // An exception from building the JSON is printed, and the caller still gets no
                    // callback.
                    _ex.printStackTrace();
                }
            }
        });
    }

    //loads the friends (and on request the user at first) as a json array, null on error
    public void requestFriends(Activity _activity, CallbackManager _callbackManager, final boolean _withMe, final IValueCallback<JSONArray> _callback)
    {
        ArrayList<String> permissions = new ArrayList<String>();
        permissions.add("user_friends");
        requestPermissions(_activity, _callbackManager, permissions, new IValueCallback<Boolean>()
        {
            @Override
            public void callback(Boolean _granted)
            {
                if(!_granted)
                {
                    // Unlike checkIn, a refusal is reported, as null.
                    _callback.callback(null);
                    return;
                }
                GraphRequest.newMyFriendsRequest(getCurrentToken(), new GraphRequest.GraphJSONArrayCallback()
                {
                    @Override
                    public void onCompleted(final JSONArray _friends, GraphResponse _response)
                    {
                        // Without _withMe, or on error, the flow ends here: the friends on
                        // success, null on error.
                        if(_response.getError() != null || !_withMe)
                        {
                            _callback.callback(_response.getError() == null ? _friends : null);
                            return;
                        }
                        // A second request loads the user's own object so it can take index 0.
                        GraphRequest.newMeRequest(getCurrentToken(), new GraphRequest.GraphJSONObjectCallback()
                        {
                            @Override
                            public void onCompleted(JSONObject _me, GraphResponse _meResponse)
                            {
                                if(_meResponse.getError() != null)
                                {
                                    _callback.callback(null);
                                    return;
                                }
                                JSONArray retval = new JSONArray();
                                retval.put(_me);
                                // The result is [me, friend0, friend1, ...]; a null friends array
                                // leaves just [me].
                                for(int i = 0; _friends != null && i < _friends.length(); i++)
                                    retval.put(_friends.opt(i));
                                _callback.callback(retval);
                            }
                        }).executeAsync();
                    }
                }).executeAsync();
            }
        });
    }

    public String getAccessToken()
    {
        AccessToken token = getCurrentToken();
        return token != null ? token.getToken() : null;
    }

    public String getID()
    {
        AccessToken token = getCurrentToken();
        return token != null ? token.getUserId() : null;
    }

    public String getFirstName()
    {
        Profile profile = getCurrentProfile();
        return profile != null ? profile.getFirstName() : null;
    }

    public String getLastName()
    {
        Profile profile = getCurrentProfile();
        return profile != null ? profile.getLastName() : null;
    }

    public String getName()
    {
        Profile profile = getCurrentProfile();
        return profile != null ? profile.getName() : null;
    }

    //private stuff
    private void logIn(Activity _activity, CallbackManager _callbackManager, Collection<String> _permissions, boolean _publish, final IValueCallback<Boolean> _callback)
    {
        // Success, cancel and error map to true, false and false for the given callback.
        LoginManager.getInstance().registerCallback(_callbackManager, new FacebookCallback<LoginResult>()
        {
            @Override
            public void onSuccess(LoginResult _result)
            {
                if(_callback != null)
                    _callback.callback(true);
            }

            @Override
            public void onCancel()
            {
                if(_callback != null)
                    _callback.callback(false);
            }

            @Override
            public void onError(FacebookException _ex)
            {
                _ex.printStackTrace();
                if(_callback != null)
                    _callback.callback(false);
            }
        });
        if(_publish)
            LoginManager.getInstance().logInWithPublishPermissions(_activity, _permissions);
        else
            LoginManager.getInstance().logInWithReadPermissions(_activity, _permissions);
    }

    private boolean hasPermissions(Collection<String> _permissions)
    {
        AccessToken token = getCurrentToken();
        // Every asked permission must be granted; an empty list passes whenever a token exists.
        return token != null && token.getPermissions().containsAll(_permissions);
    }

    private AccessToken getCurrentToken()
    {
        return FacebookSdk.isInitialized() ? AccessToken.getCurrentAccessToken() : null;
    }

    private Profile getCurrentProfile()
    {
        // The profile is returned only while a token exists, so without one the name getters
        // return null.
        return getCurrentToken() != null ? Profile.getCurrentProfile() : null;
    }
}
