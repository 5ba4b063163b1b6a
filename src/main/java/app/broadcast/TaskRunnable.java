/*
 * Runs one of 22 branches, modes 0 to 20 and a default, on the target object; each case casts the
 * target to the type it needs, so a mismatched pair throws ClassCastException. The branches share
 * no state here: each reads and writes fields of its own target. Among them are a cast session's
 * control-socket teardown, a video decoder's render loop, activity recreation through
 * RecreateHelper's reflective members, one spring-animation frame for AnimationScheduler, and an
 * emoji font load for FontLoader. Mode 18 keeps itself going by posting the scheduler's
 * frameRunnable to the Choreographer again while any animators remain.
 */
package app.broadcast;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Trace;
import android.util.Log;
import android.view.Choreographer;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;

import androidx.lifecycle.j0;
import androidx.lifecycle.o_2;
import androidx.lifecycle.x_2;

import com.pelrorel.easycast.PlayerActivity;
import com.pelrorel.easycast.ReceiveFragment;
import com.google.android.gms.internal.ads.hs0;
import com.google.android.gms.internal.ads.ru0;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;
import com.journeyapps.barcodescanner.BarcodeView;

import fragments.BaseFragment;
import fragments.CommonUtils;
import fragments.FragmentViewOwner;

import consent.ConsentInfoProvider;

import graphics.EglCore;

import common.BitmapUtils;

import util.NetworkUtils;

import app.airplay.CastSession;
import app.codec.VideoDecoder;

import compat.CompatActivity;
import compat.CompatDelegate;
import compat.PendingRunner;

import recreate.RecreateCallbacks;
import recreate.RecreateHelper;

import scanner.BarcodeViewHelper;

import camera.ControllerCallback;
import camera.StateController;

import sheet.SettleTask;

import drag.DragHelper;

import endicon.DropdownDelegate;
import endicon.IconDelegate;

import views.ViewRef;

import tasks.TaskQueue;

import executor.ListenerHolder;
import executor.QueueExecutor;

import spring.AnimationScheduler;
import spring.DurationScaleListener;
import spring.SpringAnimator;
import spring.SpringModel;
import spring.SpringState;

import collection.LookupMap;

import frame.FrameCallbackAdapter;

import holder.ValueHolder;

import emoji.FontLoader;

import fontinfo.FontInfo;

import tracing.TraceHelper;

import fontcompat.TypefaceHelper;

import fontimpl.TypefaceImpl;

import metadata.MetadataParser;

import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Runs one of several tasks on a target object, selected by the mode.
 */
public final class TaskRunnable implements Runnable {

	/** The instance that will execute the runnable task. */
	public final Object target;

	/** Identifier of the action that should be run. */
	public final int mode;

	/**
	 * Constructor for retaining the reference to the instance and the mode of the runner.
	 *
	 * @param mode task identifier
	 * @param target object the task runs on
	 */
	public TaskRunnable(int mode, Object target) {
		this.mode = mode;
		this.target = target;
	}

	/**
	 * Forwards the execution to the instances and their methods that are listed in this class
	 * switch statement.
	 */
	@Override
	public final void run() {
		// Any mode outside 0 to 20 falls to the default branch.
		switch (this.mode) {
			case 0:
				ReceiveFragment fragment = (ReceiveFragment) this.target;

				try {
					// Any exception from the launch is swallowed, so the task then does nothing.
					fragment.scanLauncher.launch(new Intent(fragment.getActivity(), PlayerActivity.class), null);
				} catch (Exception ignored) {}
				break;
			case 1:
				j0 owner = (j0) this.target;

				x_2 registry = owner.r;

				// The stop check reads o, so when n and m are both zero, ON_PAUSE and then ON_STOP
				// are passed to registry.d in a single run.
				if (owner.n == 0) {
					owner.o = true;
					registry.d(o_2.ON_PAUSE);
				}

				if (owner.m == 0 && owner.o) {
					registry.d(o_2.ON_STOP);
					owner.p = true;
				}
				break;
			case 2:
				CastSession session = (CastSession) this.target;

				try {
					// Sends {"command":"teardown"} and waits for one reply packet before closing.
					// On an exception the socket is closed all the same, and with it controlInput.
					if (session.controlSocket != null) {
						// Send teardown request
						JSONObject body = new JSONObject();

						body.put("command", "teardown");
						session.writePacket(body.toString().getBytes());
						session.readPacket();

						// Close socket
						session.controlSocket.close();
						// Nulling the fields makes a repeated teardown skip both the send and the
						// close.
						session.controlSocket = null;
					}

					if (session.controlInput != null) {
						session.controlInput.close();
						session.controlInput = null;
					}
				} catch (Exception ignored) {
					try {
						// If controlSocket is already null here, the resulting
						// NullPointerException is swallowed by the inner catch.
						session.controlSocket.close();
					} catch (Exception alreadyClosed) {}
				}
				break;
			case 3:
				((CompatActivity) this.target).invalidateOptionsMenu();
				break;
			case 4:
				PendingRunner pendingRunner = (PendingRunner) this.target;

				// pending is cleared only after it runs, so if it throws it stays set and runs
				// again on the next call.
				Runnable runnable = pendingRunner.pending;
				if (runnable != null) {
					runnable.run();
					pendingRunner.pending = null;
				}
				break;
			case 5:
				CompatDelegate.update((CompatDelegate) this.target);
				break;
			case 6:
				Activity activity = (Activity) this.target;
				// A finishing activity is left alone.
				if (!activity.isFinishing()) {
					Handler handler = RecreateHelper.mainHandler;
					Method recreateMethod = RecreateHelper.relaunchMethod;
					// Before API 28, relaunch through the activity thread when its hidden methods are available
					if (Build.VERSION.SDK_INT >= 28) {
						activity.recreate();
					} else if (((Build.VERSION.SDK_INT == 26 || Build.VERSION.SDK_INT == 27) && recreateMethod == null) || (RecreateHelper.stopMethodCompat == null && RecreateHelper.stopMethod == null)) {
						activity.recreate();
					} else {
						boolean recreated = false;
						try {
							Object token = RecreateHelper.tokenField.get(activity);
							if (token != null) {
								Object activityThread = RecreateHelper.mainThreadField.get(activity);
								if (activityThread != null) {
									Application application = activity.getApplication();
									RecreateCallbacks activityLifecycleCallbacks =
											new RecreateCallbacks(activity);
									application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
									// The callbacks are registered before the relaunch, and
									// whether it succeeds or throws, a ru0 task is then posted to
									// the main handler with the application and those callbacks.
									handler.post(new hs0(activityLifecycleCallbacks, 16, token));
									boolean needsRelaunchCall = Build.VERSION.SDK_INT == 26 || Build.VERSION.SDK_INT == 27;
									try {
										if (needsRelaunchCall) {
											// On API 26 and 27 the activity thread relaunches the activity
											recreateMethod
													.invoke(
															activityThread,
															token,
															null,
															null,
															0,
															false,
															null,
															null,
															false,
															false);
										} else {
											activity.recreate();
										}
									} catch (Throwable t) {
										handler.post(new ru0(application, 13, activityLifecycleCallbacks));
										throw t;
									}
									handler.post(new ru0(application, 13, activityLifecycleCallbacks));
									recreated = true;
								}
							}
						} catch (Throwable ignored) {
						}
						// A reflective failure, a null token or a null activity thread all end in
						// a plain recreate.
						if (!recreated) {
							activity.recreate();
						}
					}
				}
				break;
			case 7:
				BaseFragment baseFragment = (BaseFragment) this.target;

				FragmentViewOwner viewOwner = baseFragment.viewOwner;
				Bundle bundle = baseFragment.savedViewState;
				// The saved bundle is restored once and then cleared, so a later run does not
				// restore it again.
				viewOwner.savedStateController.restore(bundle);
				baseFragment.savedViewState = null;

				break;
			case 8:
				// Drains output buffers until running is cleared; the exit message is logged only
				// when the loop ends that way, not when a codec call throws.
				VideoDecoder decoder = (VideoDecoder) this.target;

				while (decoder.running) {
					int index;
					try {
						// Each call waits at most 16,666 microseconds (about 16.7 ms), so running
						// is rechecked at least that often; negative indices, such as a timeout,
						// are skipped.
						index = decoder.decoder.dequeueOutputBuffer(decoder.bufferInfo, 16_666);
					} catch (Exception e) {
						return;
					}

					if (index >= 0) {
						// Only buffers that carry data are rendered
						boolean render = decoder.bufferInfo.size != 0;

						try {
							decoder.decoder.releaseOutputBuffer(index, render);
						} catch (Exception ignored) {}
					}
				}

				Log.v("", "exit render loop");
				break;
			case 9:
				BarcodeViewHelper.handle((BarcodeView) ((ConsentInfoProvider) this.target).target);
				break;
			case 10:
				StateController controller = ((ControllerCallback) this.target).controller;
				controller.busy = false;
				controller.update();
				break;
			case 11:
				View v = (View) this.target;
				// SHOW_IMPLICIT marks the keyboard request as not made explicitly by the user.
				v.getContext().getSystemService(InputMethodManager.class).showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
				break;
			case 12:
				SettleTask settleTask = (SettleTask) this.target;
				// posted is cleared first so schedule can post this task again. The task repeats
				// while dragHelper keeps settling; once settling stops, and only if h is 2, the
				// target state is passed to r.
				settleTask.posted = false;
				SideSheetBehavior<?> sideSheetBehavior = (SideSheetBehavior<?>) settleTask.behavior;
				DragHelper dragHelper = sideSheetBehavior.i;
				if (dragHelper != null && dragHelper.continueSettling()) settleTask.schedule(settleTask.targetState);
				else if (sideSheetBehavior.h == 2) sideSheetBehavior.r(settleTask.targetState);
				break;
			case 13:
				IconDelegate iconDelegate = (IconDelegate) this.target;
				iconDelegate.setActive(true);
				break;
			case 14:
				DropdownDelegate dropdownDelegate = (DropdownDelegate) this.target;
				boolean isShowing = dropdownDelegate.dropdownView.isPopupShowing();

				// The popup's current showing state is pushed to the delegate and recorded in
				// popupShowing.
				dropdownDelegate.setPopupShown(isShowing);
				dropdownDelegate.popupShowing = isShowing;
				break;
			case 15:
				((TextInputLayout) this.target).q.requestLayout();
				break;
			case 16:
				View view = ((ViewRef) this.target).view;
				ViewParent parent = view.getParent();
				// A null or non-ViewGroup parent leaves the view where it is.
				if (parent instanceof ViewGroup) {
					((ViewGroup) parent).removeView(view);
				}
				break;
			case 17:
				EglCore eglCore = (EglCore) this.target;
				TaskQueue runner = eglCore.taskQueue;

				QueueExecutor queueExecutor = ((QueueExecutor) runner);
				// The cast requires eglCore.taskQueue to be a QueueExecutor; the work runs later
				// as ActionHandler mode 13.
				queueExecutor.submit(new ActionHandler(13, eglCore));
				break;
			case 18:
				AnimationScheduler scheduler = (AnimationScheduler) ((AnimationScheduler) this.target).dispatcher.owner;
				// currentTime stamps this frame for every animator, while
				// ignoredCallbackDelayTime, read just after, gates delayed starts.
				long currentTime = SystemClock.uptimeMillis();
				ArrayList list = scheduler.callbacks;
				long ignoredCallbackDelayTime = SystemClock.uptimeMillis();
				for (int i = 0; i < list.size(); i++) {
					SpringAnimator animator = (SpringAnimator) list.get(i);
					if (animator != null) {
						LookupMap ignoredCallbackStartTime = scheduler.delayedStartTimes;

						Long startTime = (Long) ignoredCallbackStartTime.get(animator);

						if (startTime != null) {
							// An animator whose delayed start time has not yet passed is skipped
							// this frame; once it has passed, its entry is removed so it is not
							// checked again.
							if (startTime >= ignoredCallbackDelayTime) continue;
							ignoredCallbackStartTime.remove(animator);
						}

						long lastFrameTime = animator.lastFrameTime;
						// A lastFrameTime of 0 marks the first frame, which only records the time
						// and publishes the current value, with no physics step.
						if (lastFrameTime == 0) {
							animator.lastFrameTime = currentTime;
							animator.setValue(animator.value);
						} else {
							animator.lastFrameTime = currentTime;

							float globalDurationScale = SpringAnimator.getScheduler().durationScale;

							// For example, 16 ms elapsed at scale 2 gives 8 ms of spring time; a
							// scale of 0 makes the step Integer.MAX_VALUE ms, so the spring
							// settles at once.
							long durationScaledTimeDelta = globalDurationScale == 0.0F
									? Integer.MAX_VALUE
									: (long) ((currentTime - lastFrameTime) / globalDurationScale);

							boolean isAtEquilibrium;

							// An end request jumps straight to the final position, first adopting
							// any pending position; Float.MAX_VALUE means there is none.
							if (animator.endRequested) {
								float pendingPosition = animator.pendingPosition;
								if (pendingPosition != Float.MAX_VALUE) {
									animator.spring.finalPosition = pendingPosition;
									animator.pendingPosition = Float.MAX_VALUE;
								}
								animator.value = (float) animator.spring.finalPosition;
								animator.velocity = 0f;
								animator.endRequested = false;
								isAtEquilibrium = true;
							} else {
								if (animator.pendingPosition != Float.MAX_VALUE) {
									// Advance half the time step towards the current final position,
									// then the other half towards the pending one.
									SpringState updateAtHalfClock = animator.spring.updateValues(
											animator.value, animator.velocity, durationScaledTimeDelta / 2L
									);
									SpringModel springModel = animator.spring;
									springModel.finalPosition = animator.pendingPosition;
									animator.pendingPosition = Float.MAX_VALUE;
									// Integer halving drops odd milliseconds, for example 17 ms
									// becomes two 8 ms steps.
									SpringState updatedAtHalfClock = springModel.updateValues(
											updateAtHalfClock.value, updateAtHalfClock.velocity, durationScaledTimeDelta / 2L
									);
									animator.value = updatedAtHalfClock.value;
									animator.velocity = updatedAtHalfClock.velocity;

								} else {
									SpringState updatedAtClock =
											animator.spring.updateValues(animator.value, animator.velocity, durationScaledTimeDelta);
									animator.value = updatedAtClock.value;
									animator.velocity = updatedAtClock.velocity;
								}
								animator.value = Math.max(animator.value, -Float.MAX_VALUE);
								animator.value = Math.min(animator.value, Float.MAX_VALUE);

								float currentVelocity = animator.velocity;
								SpringModel model = animator.spring;
								// Equilibrium needs both speed below velocityThreshold and
								// distance below valueThreshold; the value then snaps to the final
								// position with zero velocity.
								if (Math.abs(currentVelocity) < model.velocityThreshold
										&& Math.abs(animator.value - (float) model.finalPosition) < model.valueThreshold) {
									animator.value = (float) animator.spring.finalPosition;
									animator.velocity = 0f;
									isAtEquilibrium = true;
								} else {
									isAtEquilibrium = false;
								}
							}

							// Clamping turns an infinite value into plus or minus Float.MAX_VALUE
							// before it is published.
							animator.value = Math.min(animator.value, Float.MAX_VALUE);
							animator.value = Math.max(animator.value, -Float.MAX_VALUE);
							animator.setValue(animator.value);

							// At equilibrium the animation ends.
							if (isAtEquilibrium) {
								ArrayList endListeners = animator.endListeners;
								animator.running = false;
								AnimationScheduler animatorScheduler = SpringAnimator.getScheduler();
								animatorScheduler.delayedStartTimes.remove(animator);
								ArrayList springAnimationList = animatorScheduler.callbacks;
								int index = springAnimationList.indexOf(animator);
								if (index >= 0) {
									// The slot is nulled instead of removed so the outer loop's
									// indices stay valid; listDirty triggers compaction after the
									// loop.
									springAnimationList.set(index, null);
									animatorScheduler.listDirty = true;
								}

								// Resetting lastFrameTime makes a restarted animation begin with a
								// fresh first frame.
								animator.lastFrameTime = 0;

								for (int n = 0; n < endListeners.size(); n++) {
									if (endListeners.get(n) != null) {
										throw CommonUtils.listenerError(n, endListeners);
									}
								}

								for (int n = endListeners.size() - 1; n >= 0; n--) {
									if (endListeners.get(n) == null) {
										endListeners.remove(n);
									}
								}
							}
						}
					}
				}

				// Nulls are removed back to front so removals don't shift unvisited indices; on
				// API 33 and above, an emptied list also unregisters the duration-scale listener.
				if (scheduler.listDirty) {
					for (int i = list.size() - 1; i >= 0; i--) {
						if (list.get(i) == null) {
							list.remove(i);
						}
					}
					if (list.size() == 0 && Build.VERSION.SDK_INT >= 33) {
						ListenerHolder listenerHolder = scheduler.scaleListenerHolder;
						ValueAnimator.unregisterDurationScaleChangeListener((DurationScaleListener) listenerHolder.listener);
						listenerHolder.listener = null;
					}
					scheduler.listDirty = false;
				}

				// Another frame is requested only while animators remain, so the loop stops once
				// all have ended.
				if (list.size() > 0) {
					ValueHolder choreographerHolder = scheduler.choreographerHolder;
					TaskRunnable frameRunnable = scheduler.frameRunnable;
					((Choreographer) choreographerHolder.value).postFrameCallback(new FrameCallbackAdapter(frameRunnable));
				}
				break;
			case 19:
				MaterialButton.b((MaterialButton) this.target);
				break;
			case 20:
				FontLoader requester = ((FontLoader) this.target);
				synchronized (requester.lock) {
					// With no callback registered, the font is not fetched at all.
					if (requester.callback == null) {
						return;
					}
				}

				Throwable failure;
				try {
					FontInfo fontInfo = requester.fetchFont();
					int resultCode = fontInfo.resultCode;

					if (resultCode == 2) {
						synchronized (requester.lock) {
						}
					}

					// Any result code other than 0 becomes a failure that is reported through
					// onFailed.
					if (resultCode != 0) {
						throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
					}

					EglCore emojiCompatInstance;
					Method traceMethod = TraceHelper.sectionMethod;
					// Every section begun here has its matching endSection in a finally block, so
					// sections stay balanced when a step throws.
					Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");

					try {
						Context context = requester.context;
						Typeface typeface;
						TypefaceImpl impl = TypefaceHelper.impl;
						NetworkUtils.beginTrace("TypefaceCompat.createFromFontInfo");
						try {
							typeface = impl.createFromFontInfo(context, new FontInfo[] {fontInfo}, 0);
						} finally {
							Trace.endSection();
						}
						MappedByteBuffer buffer = BitmapUtils.mapFile(requester.context, fontInfo.source);
						// A missing file mapping or a null typeface ends the load as a failure.
						if (buffer == null || typeface == null) {
							throw new RuntimeException("Unable to open file.");
						}

						try {
							Trace.beginSection("EmojiCompat.MetadataRepo.create");
							emojiCompatInstance = new EglCore(typeface, MetadataParser.parse(buffer));
						} finally {
							Trace.endSection();
						}
					} finally {
						Trace.endSection();
					}

					// The callback is read under the lock, so one that is already null at this
					// point is not called.
					synchronized (requester.lock) {
						BitmapUtils listener = requester.callback;
						if (listener != null) {
							listener.onLoaded(emojiCompatInstance);
						}
					}

					// cleanup runs once on both the success path and the failure path.
					requester.cleanup();
					return;
				} catch (Throwable t) {
					failure = t;
				}

				// Any Throwable from the fetch, typeface or metadata steps is reported here.
				synchronized (requester.lock) {
					BitmapUtils listener = requester.callback;
					if (listener != null) {
						listener.onFailed(failure);
					}
				}

				requester.cleanup();
				break;
			default:
				((CarouselLayoutManager) this.target).o0();
		}
	}
}
