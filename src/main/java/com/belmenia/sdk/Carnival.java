/*
 * Gives the SDK its static entry point, backed by a lazily created singleton that holds the app
 * key, application context, request queue, session tracker, message cache and listener settings.
 * startEngine must run first: it checks the key, fills the singleton through init, registers the
 * session tracker for activity lifecycle callbacks and queues a GCM token refresh that retries
 * with back-off. Most public calls wrap a request runnable around the caller's handler and pass it
 * to submit, which queues it unless the call stack shows Application.onCreate. While an activity
 * is resumed, two broadcast receivers are registered on it, and they are removed on pause.
 * stopEngine shuts the queue down, unregisters the lifecycle callbacks and drops the singleton.
 */
package com.belmenia.sdk;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public final class Carnival {

    /**
     * Bit flags passed to clearDevice; they combine with OR, and CLEAR_ALL is 7 because 1 | 2 | 4
     * = 7, which sets all three.
     */
    public static final  int    ATTRIBUTES                   = 1;
    public static final  int    MESSAGE_STREAM               = 1 << 1;
    public static final  int    EVENTS                       = 1 << 2;
    public static final  int    CLEAR_ALL                    = 7;
    /**
     * Intent extra key under which testInAppMessage puts the whole parcelable message in its
     * DISPLAY_STREAM broadcast, next to the id under EXTRA_MESSAGE_ID.
     */
    static final protected String EXTRA_PARCELABLE_MESSAGE     = "com.belmenia.sdk.PARCELABLE_MESSAGE";
    static final protected String NOTIFICATION_ICON            = "com.belmenia.sdk.NotificationIcon";
    public static final  String EXTRA_MESSAGE_ID              = "com.belmenia.sdk.MESSAGE_ID";
    public static final  String EXTRA_MESSAGE_TYPE            = "com.belmenia.sdk.MESSAGE_TYPE";
    public static final  String EXTRA_UNREAD_MESSAGE_COUNT    = "UNREAD_MESSAGE_COUNT";
    public static final  String ACTION_MESSAGE_COUNT_UPDATE   = "com.belmenia.sdk.MESSAGE_COUNT_UPDATE";
    public static final  String ACTION_MESSAGE_READ   = "com.belmenia.sdk.MESSAGE_READ";
    /**
     * Together with START_SEARCH_DEPTH, this limits the stack walk in isCallingFromOnCreate to
     * frames 2 through 11.
     */
    private static final int    MAX_SEARCH_DEPTH             = 10;
    /**
     * Frame 0 is isCallingFromOnCreate itself and frame 1 is its caller, submit, so the search
     * starts after both.
     */
    private static final int    START_SEARCH_DEPTH           = 2;
    /**
     * The one shared instance, created by getInstance on first use and set back to null by
     * stopEngine.
     */
    private static Carnival                             instance;
    /**
     * Messages keyed by message id; getMessages and getMessage fill it, and getMessage reads it
     * before making any request.
     */
    private        HashMap<String, Message>             messageCache;
    /**
     * Starts true; setInAppNotificationsEnabled compares this old value with the new one to detect
     * a switch from off to on.
     */
    private        boolean                              inAppNotificationsEnabled;
    private        OnInAppNotificationDisplayListener   notificationDisplayListener;
    /**
     * Queue that every request runs on; init keeps a queue already installed through
     * setExecutorQueue instead of creating a new one.
     */
    private RunnableExecutor                 executor;
    private SessionTracker                   sessionTracker;
    private String                           appKey;
    /**
     * Null until init runs; isStarted, getDeviceId and setUniqueId use its nullness to tell
     * whether the engine has started.
     */
    private Context                          applicationContext;
    /**
     * This receiver and the next one are recreated on every init and registered on each resumed
     * activity by registerActivityReceivers.
     */
    private InAppInteractionReceiver         carnivalInterfaceReceiver;
    private ActivityMessageReceiver          carnivalMessageReceiver;
    /**
     * Holds the listener class, not an instance; it is only read back through
     * getMessageReceivedListener.
     */
    private Class<? extends CarnivalMessageListener> onMessageReceivedListener;
    private Logger logger;

    /**
     * The constructor sets defaults only; no context, key or queue exists until init fills them
     * in.
     */
    private Carnival() {
        this.messageCache = new HashMap<String, Message>();
        this.inAppNotificationsEnabled = true;
        this.logger = new LoggerImpl();
    }

    /**
     * Tells submit whether the request comes from inside an Application subclass's onCreate. Each
     * frame's class is loaded by name and tested; a class that cannot be loaded ends the walk with
     * false.
     */
    private static boolean isCallingFromOnCreate() {
        // A new Throwable captures the current stack without being thrown.
        StackTraceElement[] stack = new Throwable().getStackTrace();
        // Both bounds apply: with a 7-frame stack the loop checks frames 2 to 6, and with a long
        // stack it checks frames 2 to 11.
        for (int i = START_SEARCH_DEPTH; i < START_SEARCH_DEPTH + MAX_SEARCH_DEPTH && i < stack.length; i++) {
            StackTraceElement traceElement = stack[i];
            try {
                Class<?> elementClass = Class.forName(traceElement.getClassName());
                String traceElementName = traceElement.getMethodName();
                // isAssignableFrom accepts any subclass, so the onCreate of a custom application
                // class counts as a match.
                if (Application.class.isAssignableFrom(elementClass) && "onCreate".equals(traceElementName)) {
                    return true;
                }
            } catch (ClassNotFoundException e) {
                break;
            }
        }
        return false;
    }

    /**
     * No locking here; the first caller creates the instance, and later callers get the same one
     * until stopEngine clears it.
     */
    protected static Carnival getInstance() {
        if (instance == null) {
            instance = new Carnival();
        }
        return instance;
    }

    /**
     * Fills the singleton for a started engine. A repeated init keeps the existing executor and
     * session tracker but always replaces the app key, the context and both receivers.
     */
    protected static Carnival init(Context context, String appKey) {
        Carnival carnival = getInstance();
        carnival.appKey = appKey;
        // Only the application context is stored, so the singleton holds no activity context.
        carnival.applicationContext = context.getApplicationContext();
        carnival.executor = carnival.executor != null ? carnival.executor : new LockingExecutorService();
        // The tracker's constructor gets the same executor that submit later uses.
        carnival.sessionTracker = carnival.sessionTracker != null ? carnival.sessionTracker : new SessionTracker(context, carnival.executor);
        carnival.carnivalMessageReceiver = new ActivityMessageReceiver();
        carnival.carnivalInterfaceReceiver = new InAppInteractionReceiver();
        // The receivers are resolved through getInstance() when each lifecycle event fires, not
        // through the instance captured here. They are registered on resume and unregistered on
        // pause.
        carnival.sessionTracker.setLifecycleCallback(new SessionTracker.LifecycleCallback() {
            @Override
            public void onActivityResumed(Activity activity) {
                getInstance().registerActivityReceivers(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                getInstance().unregisterActivityReceivers(activity);
            }
        });

        return carnival;
    }

	/**
	 * Tears down a started engine and does nothing when no singleton was ever created.
	 */
	protected static void stopEngine() {
		if (instance != null) {
			Carnival carnival = Carnival.getInstance();
			// shutdownNow is called only when a queue exists and has not already been shut down.
			if (carnival.isQueueRunning()) {
				getInstance().getExecutorQueue().shutdownNow();
			}
			Application application = (Application) getInstance().getApplicationContext();
			if (application != null) {
				application.unregisterActivityLifecycleCallbacks(carnival.sessionTracker);
			}
			// Once instance is null, the next getInstance builds a fresh singleton with an empty
			// cache, in-app notifications enabled and no queue.
			carnival.sessionTracker = null;
			Carnival.instance = null;
			// The cached device data and the notification config held by GcmIntentService are
			// cleared as well.
			Device.clearCache();
			GcmIntentService.setNotificationConfig(null);
		}
	}

    /**
     * The logger is read through getInstance, which creates the singleton if needed, so this works
     * before startEngine too.
     */
    protected static Logger getLogger() {
        return Carnival.getInstance().logger;
    }

    /**
     * This is deprecated. Use {@link Carnival#setNotificationConfig}
     *
     * @param resId         the icon resource to represent the app in the system notification tray.
     */
    @Deprecated
    public static void setNotificationIcon(@DrawableRes int resId) {
        // Changes the config object that GcmIntentService already holds rather than installing a
        // new one.
        NotificationConfig config = GcmIntentService.getNotificationConfig();
        config.setSmallIcon(resId);
    }

    @Deprecated
    public static void setNotificationResponder(Intent intent) {
        // The flag is added to the caller's own intent object before it is stored.
        intent.addFlags(Intent.FLAG_FROM_BACKGROUND);
        // Masking with 0xfffffff keeps the low 28 bits of the clock, so the request code is always
        // between 0 and 268435455 and the int cast cannot turn it negative.
        int uniqueId =  (int) (System.currentTimeMillis() & 0xfffffff);
        NotificationConfig config = GcmIntentService.getNotificationConfig();
        // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take the new intent's
        // extras instead of keeping the old ones.
        config.setDefaultContentIntent(intent, uniqueId, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void setNotificationConfig(NotificationConfig config){
        GcmIntentService.setNotificationConfig(config);
    }

    public static void setMessageReceivedListener(Class<? extends CarnivalMessageListener> clazz) {
        getInstance().onMessageReceivedListener = clazz;
    }

	/**
	 * Enabling when already enabled, or disabling, only stores the flag; the message check runs
	 * only on a false-to-true switch, which is why the old value is read before the assignment.
	 */
	public static void setInAppNotificationsEnabled(boolean enabled) {
    	//if changing from disabled to enabled, then call checkForNewMessages to make in-app notifications work
    	if (!getInstance().inAppNotificationsEnabled && enabled) {
    		final Carnival carnival = getInstance();
			carnival.getSessionTracker().checkForNewMessages(carnival.getApplicationContext());
    	}

    	getInstance().inAppNotificationsEnabled = enabled;
    }

    /**
     * Initializes the Carnival SDK singleton.
     *
     * @param context The context of the CarnivalApplication.
     * @param appKey The 40 character app key.
     */
    public static void startEngine(Context context, @Size(40) String appKey) {
        // These checks run before init, so a rejected call leaves the singleton unchanged.
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }
        if (appKey == null) {
            throw new IllegalArgumentException("app key cannot be null");
        }
        // The key must be exactly 40 characters, matching @Size(40); a 39- or 41-character key
        // throws.
        if (appKey.length() != 40) {
            throw new IllegalArgumentException("app key has to be 40 characters long");
        }

        Carnival carnival = init(context.getApplicationContext(), appKey);
	    Application application = (Application) context.getApplicationContext();
		// The cast expects the application context to be an Application; the tracker's lifecycle
		// events then drive the resume and pause callbacks that init set.
		application.registerActivityLifecycleCallbacks(carnival.sessionTracker);

        // fetch the current gcm token and send to Carnival if needed
        final RequestRunnable.RefreshGcmTokenRunnable gcmRunnable = new RequestRunnable.RefreshGcmTokenRunnable(context);
	    gcmRunnable.setResponseHandler(new RequestRunnable.ResponseHandler<Device>() {
		    @Override
		    public void onSuccess(int code, Device response) {
			    getLogger().d("Carnival", "Device registered with GCM");
		    }

		    @Override
		    public void onFailure(int code, Error error) {
			    getLogger().e("Carnival", "GCM Registration Error "+ error.getMessage());
			    // nextBackOffMillis returns -1 when retrying should stop; any other value
			    // reschedules the same runnable with this handler still set on it, so failures
			    // keep retrying until it returns -1.
			    long delayDuration = gcmRunnable.nextBackOffMillis();
			    if (delayDuration != -1) {
				    getInstance().getExecutorQueue().schedule(gcmRunnable, delayDuration, TimeUnit.MILLISECONDS);
			    }
		    }
	    });

        // Goes straight to the queue rather than through submit, so the onCreate stack check does
        // not block this request made during startup.
        carnival.getExecutorQueue().submit(gcmRunnable);
    }

    public static void setOnInAppNotificationDisplayListener(OnInAppNotificationDisplayListener listener) {
        getInstance().notificationDisplayListener = listener;
    }

    /**
     * Updates the device's location.
     *
     * @param location The device's current location.
     */
    public static void updateLocation(Location location) {
	    // Like the other request methods, this goes through submit, which refuses it when called
	    // inside Application.onCreate.
	    RequestRunnable.PostLocationRunnable runnable = new RequestRunnable.PostLocationRunnable(location);
        submit(runnable);
    }

    /**
     * Enables or disables IP address based geolocation.
     *
     * @param enabled Set to true to enable GeoIP tracking or false to disable it.
     */
    public static void setGeoIpTrackingEnabled(boolean enabled) {
	    RequestRunnable.PutGeoIpEnabledRunnable runnable = new RequestRunnable.PutGeoIpEnabledRunnable(enabled, null);
        submit(runnable);
    }

    /**
     * Set or clear the userId for this application user and send it to Carnival.
     *
     * @param userId The userId for this user, or NULL to clear the userId.
     */
	public static void setUserId(@Nullable String userId, @Nullable final CarnivalHandler<Void> handler) {
		// The response handler only forwards to the caller's handler; a successful Void result
		// reaches it as onSuccess(null).
		RequestRunnable.PutUserIdRunnable runnable = new RequestRunnable.PutUserIdRunnable(userId, new RequestRunnable
				.ResponseHandler<Void>() {
			@Override
			public void onSuccess(int code, Void response) {
				if (handler != null) {
					handler.onSuccess(null);
				}
			}

			@Override
			public void onFailure(int code, Error error) {
				if (handler != null) {
					handler.onFailure(error);
				}
			}
		});
		submit(runnable);
	}

    /**
     * Set or clear the e-mail address for this user.
     *
     * @param email The user's e-mail address.
     */
	public static void setUserEmail(@Nullable String email, @Nullable final CarnivalHandler<Void> handler) {
		RequestRunnable.PutUserEmailRunnable runnable = new RequestRunnable.PutUserEmailRunnable(email, new RequestRunnable.ResponseHandler<Void>() {
			@Override
			public void onSuccess(int code, Void response) {
				if (handler != null) {
					handler.onSuccess(null);
				}
			}

			@Override
			public void onFailure(int code, Error error) {
				if (handler != null) {
					handler.onFailure(error);
				}
			}
		});
		submit(runnable);
    }

    /**
     * Asynchronously get the tags associated with this Carnival device.
     * The handler's onSuccess(List<String>) is called with the list of tags on success.
     * The handler's onFailure(error) is called on failure.
     *
     * @param tagHandler The TagHandler that will be called upon success
     */
    public static void getTags(TagsHandler tagHandler) {
        // Delegates unchanged to getTagsWithResponse; both names send the same request.
        getTagsWithResponse(tagHandler);
    }

    /**
     * Gets the current unread message count
     *
     * @return The current unread message count
     */
    public static int getUnreadMessageCount() {
        // Answered by Message directly, with no request and no queue.
        return Message.getUnreadMessageCount();
    }

    /**
     * Gets the Carnival device id.
     * The handler's onSuccess(String) is called with the device id.
     * The handler's onFailure(Error) is called on failure.
     *
     * @param carnivalHandler The CarnivalHandler with the response
     */
	public static void getDeviceId(@Nullable final CarnivalHandler<String> carnivalHandler) {
        // The application context is the started check; calling before startEngine throws here
        // rather than later in getExecutorQueue.
        if (Carnival.getInstance().getApplicationContext() == null) {
            throw new IllegalStateException("getDeviceId() must be called after Carnival.startEngine()");
        }

        submit(new RequestRunnable.GetDeviceRunnable(new RequestRunnable.ResponseHandler<Device>() {
            @Override
            public void onSuccess(int code, Device device) {
                if (carnivalHandler != null) {
                    // Only the id is passed on; the rest of the fetched Device is not used.
                    carnivalHandler.onSuccess(device.getDeviceId());
                }
            }

            @Override
            public void onFailure(int code, Error error) {
                if (carnivalHandler != null) {
                    carnivalHandler.onFailure(error);
                }
            }
        }));
    }

    public static void getMessages(@Nullable final MessagesHandler messagesHandler) {
        // No started check here; before startEngine, getExecutorQueue throws IllegalStateException
        // from inside submit.
        submit(new RequestRunnable.GetMessagesRunnable(new RequestRunnable.ResponseHandler<List<Message>>() {
            @Override
            public void onSuccess(int statusCode, List<Message> messages) {
                // Each fetched message is cached before the handler runs, so a later getMessage
                // for one of these ids is answered from memory.
                for (Message message : messages) {
                    getInstance().putCachedMessage(message);
                }
                if (messagesHandler != null) {
                    // The handler gets a new ArrayList, so changing it does not change the list
                    // the request returned.
                    messagesHandler.onSuccess(new ArrayList<Message>(messages));
                }
            }

            @Override
            public void onFailure(int statusCode, Error error) {
                if (messagesHandler != null) {
                    messagesHandler.onFailure(error);
                }
            }
        }));
    }

    /**
     * Cache first: a hit calls the handler at once on the calling thread and sends no request; a
     * miss fetches the message and caches it on success.
     */
    public static void getMessage(@Nullable String messageId, @Nullable final CarnivalHandler<Message> messageHandler) {
        Message cachedMessage = getInstance().getCachedMessage(messageId);
        if (cachedMessage != null) {
            if (messageHandler != null) {
                messageHandler.onSuccess(cachedMessage);
            }
            return;
        }
        submit(new RequestRunnable.GetMessageRunnable(messageId, new RequestRunnable.ResponseHandler<Message>() {
            @Override
            public void onSuccess(int code, Message message) {
                getInstance().putCachedMessage(message);
                if (messageHandler != null) {
                    messageHandler.onSuccess(message);
                }
            }

            @Override
            public void onFailure(int code, Error error) {
                if (messageHandler != null) {
                    messageHandler.onFailure(error);
                }
            }
        }));
    }

    /**
     * Log an external analytics event from the user.
     *
     * @param tag The tag, description of the event just to differentiate between events.
     */
    public static void logEvent(@Nullable String tag) {
        logEvent(EventSource.SOURCE_CARNIVAL, tag);
    }

    /**
     * Log an external analytics event from the user, with inputted source used to provide context.
     *
     * @param source The source from which the event originated. (i.e. EventSource.SOURCE_CARNIVAL)
     * @param tag The tag, description of the event just to differentiate between events.
     */
    public static void logEvent(@NonNull EventSource source, @Nullable String tag) {
        // short-circuit, don't log empty tags.
	    if (TextUtils.isEmpty(tag)) {
            return;
        }

        CustomEvent event = new CustomEvent(source.getName(), tag);
        // This goes to the instance logEvent, which ignores the event when there is no session
        // tracker, as before startEngine or after stopEngine.
        getInstance().logEvent(event);
    }

	public static void registerMessageImpression(CarnivalImpressionType impressionType, @Nullable Message message) {
		if (message == null) {
			return;
		}

		// The impression type's code, turned into a string, becomes the event name, and the
		// message id ties the event to the message.
		SessionEvent sessionEvent = new SessionEvent(String.valueOf(impressionType.getCode()));
		sessionEvent.setMessageId(message.getMessageID());
		getInstance().logEvent(sessionEvent);
	}

	public static void setMessageRead(@Nullable Message message, @Nullable final MessagesReadHandler handler) {
		setMessagesRead(Collections.singletonList(message), handler);
	}

    public static void setMessagesRead(@Nullable final List<Message> messages, @Nullable final MessagesReadHandler handler) {
	    if (messages == null || messages.isEmpty()) {
            return;
        }

        // Messages are marked read locally before the request is sent and stay marked even if it
        // fails; null entries are skipped in this loop.
        for (Message message : messages) {
            if (message != null) {
                message.setRead(true);
            }
        }
	    RequestRunnable.PostMessagesMarkAsReadRunnable runnable = new RequestRunnable.PostMessagesMarkAsReadRunnable(messages, new RequestRunnable
			    .ResponseHandler<Void>() {
			@Override
			public void onSuccess(int code, Void response) {
				if (handler != null) {
					handler.onSuccess();
				}
			}

			@Override
			public void onFailure(int code, Error error) {
				if (handler != null) {
					handler.onFailure(error);
				}
			}
		});
        submit(runnable);
    }

	public static void deleteMessage(@Nullable Message message, @Nullable final MessageDeletedHandler handler) {
	    if (message == null) {
            return;
        }

        // Only the id is sent, and the message cache is left as it is.
        submit(new RequestRunnable.DeleteMessageRunnable(message.getMessageID(), new RequestRunnable.ResponseHandler<Void>() {
            @Override
            public void onSuccess(int statusCode, Void response) {
	            if (handler != null) {
		            handler.onSuccess();
	            }
            }

            @Override
            public void onFailure(int statusCode, Error error) {
	            if (handler != null) {
		            handler.onFailure(error);
	            }
            }
        }));
    }

    /**
     * A null handler is allowed because each callback checks it before use.
     */
    public static void getTagsWithResponse(final TagsHandler responseHandler) {
        submit(new RequestRunnable.GetTagsRunnable(new RequestRunnable.ResponseHandler<Device>() {
            @Override
            public void onSuccess(int code, Device device) {
                if (responseHandler != null) {
                    responseHandler.onSuccess(device.getTags());
                }
            }

            @Override
            public void onFailure(int code, Error error) {
                if (responseHandler != null) {
                    responseHandler.onFailure(error);
                }
            }
        }));
    }

    public static void setTagsWithResponse(List<String> tags, final TagsHandler responseHandler) {
        submit(new RequestRunnable.SetTagsRunnable(tags, new RequestRunnable.ResponseHandler<Device>() {
            @Override
            public void onSuccess(int code, Device device) {
                if (responseHandler != null) {
                    // The handler receives the tags from the Device in the response, not the list
                    // that was passed in.
                    responseHandler.onSuccess(device.getTags());
                }
            }

            @Override
            public void onFailure(int code, Error error) {
                if (responseHandler != null) {
                    responseHandler.onFailure(error);
                }
            }
        }));
    }

    public static void setTags(List<String> tags) {
        // Sends the request with no handler, so a refusal or a failure is reported to no one.
        setTagsWithResponse(tags, null);
    }

    public static void setAttributes(AttributeMap attributeMap, @Nullable final AttributesHandler handler) {
	    // Success and failure only forward to the optional handler; the returned Device is not
	    // used.
	    RequestRunnable.PutAttributeMapOnDeviceRunnable runnable = new RequestRunnable.PutAttributeMapOnDeviceRunnable(attributeMap, new RequestRunnable
			    .ResponseHandler<Device>() {
		    @Override
		    public void onSuccess(int code, Device response) {
			    if (handler != null) {
				    handler.onSuccess();
			    }
		    }

		    @Override
		    public void onFailure(int code, Error error) {
			    if (handler != null) {
				    handler.onFailure(error);
			    }
		    }
	    });
	    submit(runnable);
    }

    /**
     * @deprecated in favor of {@code Carnival#setAttributes(AttributeMap)}
     */
	@Deprecated
	public static void setAttribute(String name, String value) {
		setAttribute(name, value, null);
	}

    /**
     * @deprecated in favor of {@code Carnival#setAttributes(AttributeMap)}
     */
	@Deprecated
	public static void setAttribute(String name, String value, @Nullable final AttributesHandler handler) {
		// The value is wrapped with its class so the attribute carries its type; the Integer,
		// Float and Boolean overloads do the same.
		Device.GenericAttribute<String> attribute = new Device.GenericAttribute<>(value, String.class);
		submitAttribute(name, attribute, handler);
	}

    /**
     * @deprecated in favor of {@code Carnival#setAttributes(AttributeMap)}
     */
	@Deprecated
	public static void setAttribute(String name, Integer value) {
		setAttribute(name, value, null);
	}

    /**
     * @deprecated in favor of {@code Carnival#setAttributes(AttributeMap)}
     */
	@Deprecated
	public static void setAttribute(String name, Integer value, @Nullable final AttributesHandler handler) {
		Device.GenericAttribute<Integer> attribute = new Device.GenericAttribute<>(value, Integer.class);
		submitAttribute(name, attribute, handler);
	}

    /**
     * @deprecated in favor of {@code Carnival#setAttributes(AttributeMap)}
     */
	@Deprecated
	public static void setAttribute(String name, Float value) {
		setAttribute(name, value, null);
	}

    /**
     * @deprecated in favor of {@code Carnival#setAttributes(AttributeMap)}
     */
	@Deprecated
	public static void setAttribute(String name, Float value, @Nullable final AttributesHandler handler) {
		Device.GenericAttribute<Float> attribute = new Device.GenericAttribute<>(value, Float.class);
		submitAttribute(name, attribute, handler);
	}

    /**
     * @deprecated in favor of {@code Carnival#setAttributes(AttributeMap)}
     */
	@Deprecated
	public static void setAttribute(String name, Date value) {
		setAttribute(name, value, null);
	}

    /**
     * @deprecated in favor of {@code Carnival#setAttributes(AttributeMap)}
     */
	@Deprecated
	public static void setAttribute(String name, Date value, @Nullable final AttributesHandler handler) {
		// Dates get their own attribute type instead of a GenericAttribute.
		Device.DateAttribute attribute = new Device.DateAttribute(value);
		submitAttribute(name, attribute, handler);
	}

    /**
     * @deprecated in favor of {@code Carnival#setAttributes(AttributeMap)}
     */
    @Deprecated
	public static void setAttribute(String name, Boolean value) {
		setAttribute(name, value, null);
	}

    /**
     * @deprecated in favor of {@code Carnival#setAttributes(AttributeMap)}
     */
	@Deprecated
	public static void setAttribute(String name, Boolean value, @Nullable final AttributesHandler handler) {
		Device.GenericAttribute<Boolean> attribute = new Device.GenericAttribute<>(value, Boolean.class);
		submitAttribute(name, attribute, handler);
	}

    /**
     * @deprecated in favor of {@code Carnival#setAttributes(AttributeMap)}
     */
	@Deprecated
	public static void setAttribute(String name, ArrayList<?> values) {
		setAttribute(name, values, null);
	}

    /**
     * @deprecated in favor of {@code Carnival#setAttributes(AttributeMap)}
     */
	@Deprecated
	public static void setAttribute(@NonNull String name, @NonNull ArrayList<?> values,
	                                @Nullable final AttributesHandler handler) {
        // An empty list removes the attribute by name instead of sending an empty array.
        if (values.size() > 0) {
            // The runtime class of the first element alone decides the type; later elements are
            // not checked here.
            Class<?> type = values.get(0).getClass();
            // == needs an exact class match, so a list of Long, or of a Date subclass, throws
            // below.
            if (type == String.class || type == Integer.class || type == Float.class ||
                type == Date.class || type == Boolean.class) {
	            Device.ArrayAttribute<?> attribute = new Device.ArrayAttribute(values, type);

	            submitAttribute(name, attribute, handler);
            } else {
                throw new IllegalArgumentException("Array Attribute must be of type String, Integer, Float, Date, or Boolean");
            }
        } else {
            removeAttribute(name, handler);
        }
    }

    public static void removeAttribute(String name) {
	    removeAttribute(name, null);
    }

    public static void removeAttribute(String name, @Nullable final AttributesHandler handler) {
	    RequestRunnable.RemoveAttributeRunnable runnable = new RequestRunnable.RemoveAttributeRunnable(name, new RequestRunnable.ResponseHandler<Void>() {
		    @Override
		    public void onSuccess(int code, Void response) {
			    if (handler != null) {
				    handler.onSuccess();
			    }
		    }

		    @Override
		    public void onFailure(int code, Error error) {
			    if (handler != null) {
				    handler.onFailure(error);
			    }
		    }
	    });
        submit(runnable);
    }

	public static void setUniqueId(String uniqueId) {
		Carnival carnival = getInstance();

		// The branch depends on whether init has stored a context: before startEngine, a new
		// Device object gets the id and no request is made; after start, the id goes out as a
		// request.
		if (carnival.getApplicationContext() == null) {
			// modify unique id on the cached device for use at engine start
			Device device = new Device();
			device.setUniqueId(uniqueId);
		} else {
			// update the unique id through the API
			RequestRunnable.PutUniqueIdRunnable runnable = new RequestRunnable.PutUniqueIdRunnable(uniqueId);
			submit(runnable);
		}
	}

    public static void clearDevice(int flags, @Nullable final CarnivalHandler<Void> handler) {
	    // flags passes through unchanged; combine the constants at the top, for example ATTRIBUTES
	    // | EVENTS gives 5, or use CLEAR_ALL for 7.
	    RequestRunnable.ClearDeviceRunnable runnable = new RequestRunnable.ClearDeviceRunnable(flags, new RequestRunnable.ResponseHandler<Device>() {

		    @Override
		    public void onFailure(int statusCode, Error error) {
			    if (handler != null) {
				    handler.onFailure(error);
			    }
		    }

		    @Override
		    public void onSuccess(int statusCode, Device responseObject) {
			    if (handler != null) {
				    handler.onSuccess(null);
			    }
		    }
	    });

        submit(runnable);
    }

    /**
     * Null before startEngine and after stopEngine.
     */
    protected SessionTracker getSessionTracker() {
        return this.sessionTracker;
    }

	@NonNull
	RunnableExecutor getExecutorQueue() {
		// submit and submitAttribute both come through here, so a request made before init fails
		// with this exception.
		if (this.executor == null) {
			throw new IllegalStateException("Carnival.init() Must be called first\n" +
			                                "Make Sure Carnival.startEngine() has been called from your " +
			                                "Application's onCreate method");
		}
		return this.executor;
	}

	/**
     * Set logger for Carnival.  This can be set to replace the default logger.
     *
     * @param logger    The logger implementation to use.
     */
    public static void setLogger(Logger logger) {
        getInstance().logger = logger;
    }

	/**
	 * Lets a queue be installed before startEngine; init then keeps it instead of creating a
	 * LockingExecutorService.
	 */
	void setExecutorQueue(RunnableExecutor executor) {
		this.executor = executor;
	}

	/*
	* === Package Level Methods ===
	 */

	protected Class<? extends CarnivalMessageListener> getMessageReceivedListener() {
        return this.onMessageReceivedListener;
    }

    protected String getAppKey() {
        return this.appKey;
    }

    protected Context getApplicationContext() {
        return this.applicationContext;
    }

    protected void updateMessagesCache() {
        // Refreshes the cache by fetching every message with no handler; each result is cached in
        // getMessages.
        getMessages(null);
    }

    protected Message getCachedMessage(@Nullable String messageId) {
        // Returns null on a miss, which makes getMessage fetch the message from the network.
        return this.messageCache.get(messageId);
    }

    protected void putCachedMessage(Message message) {
        // A message whose id is already cached replaces the older entry.
        this.messageCache.put(message.getMessageID(), message);
    }

    protected void clearMessageCache() {
        this.messageCache.clear();
    }

    protected Boolean isStarted() {
        // Uses the same test as getDeviceId: the engine counts as started once init has stored an
        // application context.
        return getApplicationContext() != null;
    }

    protected void logEvent(Event event) {
        // Events are dropped silently when there is no tracker or when the event is null.
        if (this.sessionTracker == null || event == null) {
            return;
        }

        sessionTracker.saveEvent(event);
    }

    protected boolean isInAppNotificationsEnabled() {
        return this.inAppNotificationsEnabled;
    }

    protected OnInAppNotificationDisplayListener getOnInAppNotificationDisplayListener() {
        return this.notificationDisplayListener;
    }

    private boolean isQueueRunning() {
    	// stopEngine checks this so it never calls shutdownNow on a missing or already shut queue.
    	return executor != null && !executor.isShutdown();
    }

    // push notification methods

    private void registerActivityReceivers(Activity activity) {
        if (activity == null) {
            return;
        }

        IntentFilter messageIntent = new IntentFilter("com.belmenia.MessageIntent");
        // setActivity returns the receiver, which is then registered on this activity for its
        // action; this registration lasts until unregisterActivityReceivers runs from
        // onActivityPaused.
        activity.registerReceiver(this.carnivalMessageReceiver.setActivity(activity), messageIntent);

        IntentFilter clickIntent = new IntentFilter("com.carnivalmobile.DISPLAY_STREAM");
        activity.registerReceiver(this.carnivalInterfaceReceiver.setActivity(activity), clickIntent);
    }

    private void unregisterActivityReceivers(Activity activity) {
        if (activity != null) {
            // The IllegalArgumentException the platform throws for a receiver that is not
            // registered is caught and ignored here.
            try {
                activity.unregisterReceiver(this.carnivalMessageReceiver);
                activity.unregisterReceiver(this.carnivalInterfaceReceiver);
            } catch (IllegalArgumentException ignored) {
                // receiver was likely not registered
            }
        }
    }

    /**
     * A listener for in app messages.
     * Set the listener using {@code Carnival#setOnInAppNotificationDisplayListener(OnInAppNotificationDisplayListener })
     */
    public interface OnInAppNotificationDisplayListener {
        /**
         * Determines if the In-App notification should be displayed
         *
         * @param message The message that has been received
         * @return true if the notification should be displayed, otherwise false to not show
         */
        boolean shouldPresentInAppNotification(Message message);
    }

    /**
     * The listener interface for cloud interactions
     */
    public interface CarnivalHandler<T> {
        void onSuccess(T response);

        void onFailure(Error error);
    }

    public interface TagsHandler {
        void onSuccess(List<String> response);

        void onFailure(Error error);
    }

    public interface AttributesHandler {
        void onSuccess();

        void onFailure(Error error);
    }

    public interface MessagesHandler {
        void onSuccess(ArrayList<Message> response);

        void onFailure(Error error);
    }

    public interface MessagesReadHandler {
        void onSuccess();

        void onFailure(Error error);
    }

    public interface MessageDeletedHandler {
        void onSuccess();

        void onFailure(Error error);
    }

    /**
     * Central gate for request runnables: outside Application.onCreate the runnable is queued;
     * inside it, the runnable is dropped and its handler, if any, gets onFailure with code -1.
     * With no handler the refusal is silent.
     */
    private static void submit(final RequestRunnable runnable) {
    	// The handler is read first because only the refusal branch uses it.
    	RequestRunnable.ResponseHandler handler = runnable.getResponseHandler();
        // Device updates are refused while being called from Application#onCreate()
    	if (!isCallingFromOnCreate()) {
    		Carnival.getInstance().getExecutorQueue().submit(runnable);
	    } else if (handler != null){
		    handler.onFailure(-1, new Error(
				    "Carnival Device updates cannot be made during Application#onCreate()."
		    ));
	    }
    }

    /**
     * Builds a multi-line text report of the endpoint, app key, project id, device id and cached
     * device JSON.
     */
    private static String debugInfo() {
        StringBuilder builder = new StringBuilder();
        Device cachedDevice = Device.fromCache();
        // A new Device, not the cached one, supplies the device id line.
        Device device = new Device();

        try {
            builder.append("Endpoint: ")
                    .append(Global.getBaseURL())
                    .append("\n");
            builder.append("App ID: ")
                    .append(Carnival.getInstance().getAppKey())
                    .append("\n");
            builder.append("Project ID: ")
                    .append(GCMHelper.getGcmProjectId())
                    .append("\n");
            builder.append("Device ID: ")
                    .append(device.getDeviceId() != null ? device.getDeviceId() : "No Device ID")
                    .append("\n");
            builder.append("Device: ")
                    .append(cachedDevice != null ? cachedDevice.toJson().toString(2) : "No cached Device");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return builder.toString();
    }

    /**
     * Shows a message as an in-app notification on the given activity: showing it logs an in-app
     * view impression, and a click broadcasts the DISPLAY_STREAM action that
     * registerActivityReceivers listens for while an activity is resumed.
     */
    static void testInAppMessage(Activity activity, final Message message) {
        // The click listener uses this application context for the broadcast instead of the
        // activity.
        final Context context = activity.getApplicationContext();
        InAppNotification.Builder builder = new InAppNotification.Builder(activity);
        builder.setTitle(message.getTitle())
                .setText(message.getText())
                .setImageUrl(message.getImageURL())
		        .setOnShowListener(new InAppNotification.OnShowListener() {
			        @Override
			        public void onShow(InAppNotification notification) {
				        registerMessageImpression(CarnivalImpressionType.IMPRESSION_TYPE_IN_APP_VIEW, message);
			        }
				})
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent("com.carnivalmobile.DISPLAY_STREAM");
                        intent.putExtra(EXTRA_PARCELABLE_MESSAGE, message);
                        intent.putExtra(EXTRA_MESSAGE_ID, message.getMessageID());
                        context.sendBroadcast(intent);
                    }
                });
        builder.build().show();
    }

    private static Device getDevice() {
        return Device.fromCache();
    }

    /**
     * Parse and set a singular attribute to the cloud.
     *
     * @param name The attribute key
     * @param attribute The attribute object
     */
	private static void submitAttribute(final String name, Device.Attribute attribute, final AttributesHandler
			handler) {
		// Unlike submit, this puts the runnable on the queue directly, so the deprecated
		// setAttribute calls are not refused inside Application.onCreate.
		RequestRunnable.PutAttributesOnDeviceRunnable runnable = new RequestRunnable.PutAttributesOnDeviceRunnable
				(name, attribute, new RequestRunnable.ResponseHandler<Device>() {
					@Override
					public void onSuccess(int code, Device device) {
						if (handler != null) {
							handler.onSuccess();
						}
					}

					@Override
					public void onFailure(int code, Error error) {
						if (handler != null) {
							handler.onFailure(error);
						}
					}
				});
		getInstance().getExecutorQueue().submit(runnable);
	}

}
