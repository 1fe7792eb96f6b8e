/*
 * Routes clicks from many unrelated screens through one View.OnClickListener. Each constructor
 * stores its argument as target together with a matching kind number. onClick switches on kind,
 * casts target back to that type and runs that screen's handler. Handlers go back, dismiss a
 * dialog, notify a listener or view model, or rewrite the video track selector's parameters. Only
 * the kind and target pairing set in the constructor keeps each cast valid; both fields are final.
 * Kind 9 also reads the optional action field, which the two-argument constructor fills in.
 */
package unnamed;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import io.healthy.dip.R;
import io.healthy.dip.guides.RecentTestNewActivity;
import io.healthy.dip.guides.RecentTestResultsActivity;
import io.healthy.dip.history.ResultsHistoryViewFactoryMinuteful;
import io.healthy.dip.lobby_container.BaseLobbyContainerFragment;
import io.healthy.dip.onboarding.OnboardingFragment;
import io.healthy.dip.opening.OpeningActivity;
import io.healthy.dip.questionnaire.base.TopBar;
import io.healthy.dip.survey.SurveyActivity;
import io.healthy.dip.view.DateInputView;
import io.healthy.dip.web.WebActivity;
import io.healthy.dip.welcome.BaseWelcomeLobbyFragment;
import io.healthy.shared.chat.views.FreeTextView;
import io.healthy.shared.views.RangedResultView;
import io.healthy.shared.views.StyledTextView;

import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class DispatchingClickListener implements View.OnClickListener {
  /**
   * Selects the branch in onClick. Values 0 to 18 have their own case; anything else, including
   * the 19 set by the RangedResultView constructor, falls to default.
   */
  public final int kind;
  /**
   * Held as Object and cast in onClick to the type implied by kind, so a target that does not
   * match its kind fails with ClassCastException.
   */
  public final Object target;
  /** The lobby drawer button's action (kind 9); without one, kind 9 goes back. */
  public Function0<Unit> action;

  @Override
  public final void onClick(View view) {
    switch (kind) {
      case 0: /* StyledPlayerControlView.b */
        PlayerSettingsView.b holder0 = (PlayerSettingsView.b) target;
        // When y0 is null no track parameters change, but the label update and the dismissal below
        // still run.
        DefaultTrackSelector trackSelector = holder0.this$0$.y0;
        if (trackSelector != null) {
          DefaultTrackSelector.Parameters.Builder mutableParameters = trackSelector.getParameters().buildUpon();
          // Builds one new parameter set from the current one and clears the override for every
          // index listed in a, matching the auto label written below.
          for (int i = 0; i < holder0.a.size(); ++i) {
            int id = holder0.a.get(i);
            mutableParameters.clearSelectionOverrides(id);
          }
          // Replace the parameters of the track selector.
          DefaultTrackSelector trackSelector2 = holder0.this$0$.y0;
          // Re-reads y0 instead of reusing trackSelector; requireNonNull throws
          // NullPointerException if it became null in between.
          Objects.requireNonNull(trackSelector2);
          trackSelector2.setParameters(mutableParameters);
        }
        PlayerSettingsView playerView = holder0.this$0$;
        PlayerSettingsView.h settingsAdapter = playerView.t0;
        String s = playerView.getResources().getString(com.google.android.exoplayer2.ui.R.string.exo_track_selection_auto);
        // Slot 1 of the adapter's b array gets the localized auto track-selection text.
        settingsAdapter.b[1] = s;
        holder0.this$0$.v0.dismiss();
        break;
      case 1: /* StyledPlayerControlView.g */
        PlayerSettingsView.g holder = (PlayerSettingsView.g) target;
        PlayerSettingsView playerView1 = holder.this$0;
        // getAdapterPosition gives the row's position in the adapter. Rows 0 and 1 each pass a
        // different field to f; any other row, including the -1 a detached holder returns, just
        // dismisses v0.
        int position = holder.getAdapterPosition();
        if (position == 0) {
          playerView1.f(playerView1.u0);
        } else if (position == 1) {
          playerView1.f(playerView1.A0);
        } else {
          playerView1.v0.dismiss();
        }
        break;
      case 2: /* StyledPlayerControlView.j */
        PlayerSettingsView.j holder2 = (PlayerSettingsView.j) target;
        DefaultTrackSelector trackSelector2 = holder2.this$0$.y0;
        // Unlike case 0, each track is also disabled, and v0 is dismissed only when y0 is
        // set.
        if (trackSelector2 != null) {
          DefaultTrackSelector.Parameters.Builder mutableParameters = trackSelector2.getParameters().buildUpon();
          for (int i = 0; i < holder2.a.size(); ++i) {
            int track = holder2.a.get(i);
            mutableParameters.clearSelectionOverrides(track);
            mutableParameters.setRendererDisabled(track, true);
          }
          // Replace the parameters of the track selector.
          DefaultTrackSelector trackSelector3 = holder2.this$0$.y0;
          Objects.requireNonNull(trackSelector3);
          trackSelector3.setParameters(mutableParameters);
          holder2.this$0$.v0.dismiss();
        }
        break;
      case 3: /* BackNavigatingFragment */
        BackNavigatingFragment backFragment = (BackNavigatingFragment) target;
        int backFragmentValue = BackNavigatingFragment.DEFAULT_VALUE;
        // checkNotNullParameter throws if target is null; the string only names the parameter in
        // the message.
        Intrinsics.checkNotNullParameter(backFragment, "this$0");
        // getActivity is null when the fragment is detached, and the click then does nothing.
        ComponentActivity backActivity = backFragment.getActivity();
        if (backActivity != null) {
          backActivity.onBackPressed();
        }
        break;
      case 4: /* ConsentPresenter */
        ConsentPresenter consentPresenter = (ConsentPresenter) target;
        ConsentPresenter.Companion companion = ConsentPresenter.Companion;
        Intrinsics.checkNotNullParameter(consentPresenter, "this$0");
        Activity consentActivity = consentPresenter.getActivity();
        if (consentActivity != null) {
          // Hides the keyboard from the focused view first, but only if an activity is attached
          // and some view holds focus.
          View currentFocus = consentActivity.getCurrentFocus();
          if (currentFocus != null) {
            ViewUtils.hideKeyboard(currentFocus);
          }
        }
        // The back click is logged whether or not an activity was attached.
        consentPresenter.getViewModel().analytics.logEvent(
            AnalyticsEvent.PHONE_VERIFICATION_BACK_CLICKED,
            new Object[0],
            true,
            null);
        Fragment parentFragment = consentPresenter.getParentFragment();
        // The parent is told to dismiss only if it implements ViewCallbacks; a missing or
        // different parent gets no notice.
        ViewCallbacks callbacks = parentFragment instanceof ViewCallbacks
            ? (ViewCallbacks) parentFragment
            : null;
        if (callbacks != null) {
          callbacks.onDismiss();
        }
        break;
      case 5: /* RecentTestNewActivity */
        RecentTestNewActivity activity2 = (RecentTestNewActivity) target;
        int newTestValue = RecentTestNewActivity.DEFAULT_VALUE;
        Intrinsics.checkNotNullParameter(activity2, "this$0");
        // Hands false to the activity's tracking method and does nothing else.
        activity2.trackNewTestNavigation(false);
        break;
      case 6: /* RecentTestResultsActivity */
        RecentTestResultsActivity activity3 = (RecentTestResultsActivity) target;
        int resultsValue = RecentTestResultsActivity.DEFAULT_VALUE;
        Intrinsics.checkNotNullParameter(activity3, "this$0");
        activity3.trackResultsNavigation(false);
        break;
      case 7: /* ClosableScreenFragment */
        ClosableScreenFragment closableFragment = (ClosableScreenFragment) target;
        ClosableScreenFragment.Companion closableCompanion = ClosableScreenFragment.Companion;
        Intrinsics.checkNotNullParameter(closableFragment, "this$0");
        ComponentActivity closableActivity = closableFragment.getActivity();
        if (closableActivity != null) {
          closableActivity.onBackPressed();
        }
        break;
      case 8: /* ResultsHistoryViewFactoryMinuteful */
        // Delegates to a static handler, passing both the factory and the clicked view.
        ResultsHistoryViewFactoryMinuteful.handleLearnMoreClick((ResultsHistoryViewFactoryMinuteful) target, view);
        break;
      case 9: /* BaseLobbyContainerFragment */
        BaseLobbyContainerFragment lobbyFragment = (BaseLobbyContainerFragment) target;
        int lobbyValue = BaseLobbyContainerFragment.DEFAULT_ARG;
        Intrinsics.checkNotNullParameter(lobbyFragment, "this$0");

        // An action, when set, runs instead of going back, never in addition to it.
        if (action != null) {
          action.invoke();
          break;
        }
        // With no action and no attached activity the click is ignored.
        ComponentActivity activity = lobbyFragment.getActivity();
        if (activity != null) {
          activity.onBackPressed();
          break;
        }
        break;
      case 10: /* io.healthy.dip.onboarding.OnboardingFragment */
        OnboardingFragment onboardingFragment = (OnboardingFragment) target;
        OnboardingFragment.Companion onboardingCompanion = OnboardingFragment.Companion;
        Intrinsics.checkNotNullParameter(onboardingFragment, "this$0");
        ViewPager viewPager = onboardingFragment.viewPager;
        PagerAdapter adapter;
        // A null viewPager never continues: Intrinsics gets the field name and the branch throws.
        if (viewPager == null) {
          Intrinsics.throwUninitializedPropertyAccessException("viewPager");
          throw null;
        }
        adapter = viewPager.getAdapter();
        // The current item is compared to the last index. With 3 pages, item 2 equals 3 - 1 and
        // finishes onboarding, while items 0 and 1 advance by one.
        if (adapter != null) {
          ViewPager viewPager2 = onboardingFragment.viewPager;
          if (viewPager2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewPager");
            throw null;
          } else if (viewPager2.getCurrentItem() == adapter.getCount() - 1) {
            onboardingFragment.getAnalytics().logEvent(
                    AnalyticsEvent.ONBOARDING_GOT_IT_CLICKED, new Object[0], false, null);
            // requireActivity throws if the fragment is detached, and the cast expects the host to
            // be an OpeningActivity.
            OpeningActivity openingActivity = (OpeningActivity) onboardingFragment.requireActivity();
            openingActivity.getOpeningViewModel().onOnboardingDone();
          } else {
            ViewPager viewPager3 = onboardingFragment.viewPager;
            if (viewPager3 != null) {
              // Passing true animates the scroll to the next page.
              viewPager3.setCurrentItem(viewPager3.getCurrentItem() + 1, true);
            } else {
              Intrinsics.throwUninitializedPropertyAccessException("viewPager");
              throw null;
            }
          }
          break;
        }
        // Reached only when the adapter is null, so a click before an adapter is set throws.
        throw new IllegalStateException("Need to initialize viewpager adapter first".toString());
      case 11: /* TopBar */
        TopBar topBar = (TopBar) target;
        int flag = TopBar.DEFAULT_VALUE;
        Intrinsics.checkNotNullParameter(topBar, "this$0");
        // The navigation callback is optional; with none set the click does nothing.
        Function0<Unit> function0 = topBar.onNavigationClick;
        if (function0 != null) {
          function0.invoke();
        }
        break;
      case 12: /* QuestionnaireBottomSheet */
        QuestionnaireBottomSheet bottomSheet = (QuestionnaireBottomSheet) target;
        QuestionnaireBottomSheet.Companion bottomSheetCompanion = QuestionnaireBottomSheet.Companion;
        Intrinsics.checkNotNullParameter(bottomSheet, "this$0");
        bottomSheet.dismiss();
        break;
      case 13: /* SurveyActivity */
        SurveyActivity surveyActivity = (SurveyActivity) target;
        SurveyActivity.Companion surveyCompanion = SurveyActivity.Companion;
        Intrinsics.checkNotNullParameter(surveyActivity, "this$0");
        surveyActivity.onBackPressed();
        break;
      case 14: /* DateInputView */
        final DateInputView dateInputView = (DateInputView) target;
        int dateInputValue = DateInputView.DEFAULT_FLAGS;
        // The field's state is cleared before the picker opens. The error message becomes
        // invisible (4 is View.INVISIBLE, which keeps its layout space), the field gets a fixed
        // text appearance, and the listener hears onDateCleared.
        Intrinsics.checkNotNullParameter(dateInputView, "this$0");
        ((StyledTextView) dateInputView.findViewById(R.id.errorMessageTv)).setVisibility(4);
        AppCompatEditText appCompatEditText = (AppCompatEditText) dateInputView.findViewById(R.id.dateEt);
        Intrinsics.checkNotNullExpressionValue(appCompatEditText, "dateEt");
        TextViewCompat.setTextAppearance(appCompatEditText, 2131951863);
        DateInputView.DateListener dateListener = dateInputView.eventsListener;
        if (dateListener != null) {
          dateListener.onDateCleared();
        }
        // The picker opens on the set date, or on getDefaultDate() when none is set. Fields 1, 2
        // and 5 are Calendar.YEAR, MONTH (zero-based) and DAY_OF_MONTH, matching
        // DatePickerDialog's year, month and day arguments.
        Calendar calendar = Calendar.getInstance();
        Date date = dateInputView.getDate();
        if (date == null) {
          date = dateInputView.getDefaultDate();
        }
        calendar.setTime(date);
        // The chosen date is reported through the view's dateSetListener, not handled in this
        // method.
        DatePickerDialog datePickerDialog = new DatePickerDialog(dateInputView.getContext(), 2131951866,
                dateInputView.dateSetListener, calendar.get(1), calendar.get(2),
                calendar.get(5));
        // Dates after the current moment and dates before getMinimumDate() cannot be picked; both
        // bounds are epoch milliseconds.
        datePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTime().getTime());
        datePickerDialog.getDatePicker().setMinDate(dateInputView.getMinimumDate().getTime());
        datePickerDialog.show();
        break;
      case 15: /* io.healthy.dip.web.WebActivity */
        WebActivity webViewActivity = (WebActivity) target;
        WebActivity.Companion webViewCompanion = WebActivity.Companion;
        Intrinsics.checkNotNullParameter(webViewActivity, "this$0");
        webViewActivity.onBackPressed();
        break;
      case 16: /* io.healthy.dip.welcome.BaseWelcomeLobbyFragment */
        BaseWelcomeLobbyFragment welcomeFragment = (BaseWelcomeLobbyFragment) target;
        BaseWelcomeLobbyFragment.Companion welcomeCompanion = BaseWelcomeLobbyFragment.Companion;
        Intrinsics.checkNotNullParameter(welcomeFragment, "this$0");
        // Forwards to the lobby view model without changing any local state.
        welcomeFragment.getLobbyViewModel().onPrimaryButtonClicked();
        break;
      case 17: /* Toolbar */
        Toolbar toolbar = (Toolbar) target;
        int allFlags = ToolbarDelegate.DEFAULT_VALUE;
        Intrinsics.checkNotNullParameter(toolbar, "$this_apply");
        // The toolbar's context must implement ToolbarDelegate.Host for the click to reach
        // anything; any other context drops it.
        Context context = toolbar.getContext();
        ToolbarDelegate.Host host = null;
        if (context instanceof ToolbarDelegate.Host) {
          host = (ToolbarDelegate.Host) context;
        }
        if (host != null) {
          host.onToolbarNavigationClick();
        }
        break;
      case 18: /* io.healthy.shared.chat.views.FreeTextView */
        FreeTextView freeTextView = (FreeTextView) target;
        int flags = FreeTextView.DEFAULT_VALUE;
        Intrinsics.checkNotNullParameter(freeTextView, "this$0");
        // The listener receives enteredText as it stands when clicked; with no listener nothing
        // happens.
        Function1<String, Unit> submitClickListener = freeTextView.getSubmitClickListener();
        if (submitClickListener != null) {
          submitClickListener.invoke(freeTextView.enteredText);
        }
        break;
      // Serves kind 19 and any other unmatched kind, so the cast here expects a RangedResultView.
      default: /* io.healthy.shared.views.RangedResultView */
        RangedResultView rangedResultView = (RangedResultView) target;
        int flag1 = RangedResultView.DEFAULT_VALUE;
        Intrinsics.checkNotNullParameter(rangedResultView, "this$0");
        Function0<Unit> infoClickListener = rangedResultView.getInfoClickListener();
        if (infoClickListener != null) {
          infoClickListener.invoke();
        }
    }
  }

  /**
   * Each constructor fixes the kind its target type needs in onClick; they are not ordered by kind
   * number.
   */
  public DispatchingClickListener(Toolbar toolbar) {
    kind = 17;
    target = toolbar;
  }

  public DispatchingClickListener(PlayerSettingsView.b trackFormatAdapter) {
    kind = 0;
    target = trackFormatAdapter;
  }

  public DispatchingClickListener(PlayerSettingsView.g adapter) {
    kind = 1;
    target = adapter;
  }

  public DispatchingClickListener(PlayerSettingsView.j settingsAdapter) {
    kind = 2;
    target = settingsAdapter;
  }

  public DispatchingClickListener(BackNavigatingFragment backFragment) {
    kind = 3;
    target = backFragment;
  }

  public DispatchingClickListener(RecentTestNewActivity activity) {
    kind = 5;
    target = activity;
  }

  public DispatchingClickListener(RecentTestResultsActivity activity) {
    kind = 6;
    target = activity;
  }

  public DispatchingClickListener(ResultsHistoryViewFactoryMinuteful viewFactory) {
    kind = 8;
    target = viewFactory;
  }

  public DispatchingClickListener(BaseLobbyContainerFragment fragment) {
    kind = 9;
    target = fragment;
  }

  /**
   * Same kind 9 as the one-argument form, but with an action that onClick runs instead of going
   * back.
   */
  public DispatchingClickListener(Function0<Unit> action, BaseLobbyContainerFragment fragment) {
    kind = 9;
    target = fragment;
    this.action = action;
  }

  public DispatchingClickListener(OnboardingFragment fragment) {
    kind = 10;
    target = fragment;
  }

  public DispatchingClickListener(TopBar topBar) {
    kind = 11;
    target = topBar;
  }

  public DispatchingClickListener(SurveyActivity activity) {
    kind = 13;
    target = activity;
  }

  public DispatchingClickListener(DateInputView dateInputView) {
    kind = 14;
    target = dateInputView;
  }

  public DispatchingClickListener(WebActivity webViewActivity) {
    kind = 15;
    target = webViewActivity;
  }

  public DispatchingClickListener(io.healthy.dip.welcome.BaseWelcomeLobbyFragment welcomeFragment) {
    kind = 16;
    target = welcomeFragment;
  }

  public DispatchingClickListener(io.healthy.shared.chat.views.FreeTextView freeTextView) {
    kind = 18;
    target = freeTextView;
  }

  /**
   * 19 has no case label; onClick reaches this target through default.
   */
  public DispatchingClickListener(io.healthy.shared.views.RangedResultView rangedResultView) {
    kind = 19;
    target = rangedResultView;
  }

  public DispatchingClickListener(ConsentPresenter consentPresenter) {
    kind = 4;
    target = consentPresenter;
  }

  public DispatchingClickListener(QuestionnaireBottomSheet bottomSheet) {
    kind = 12;
    target = bottomSheet;
  }

  public DispatchingClickListener(ClosableScreenFragment closableFragment) {
    kind = 7;
    target = closableFragment;
  }
}
