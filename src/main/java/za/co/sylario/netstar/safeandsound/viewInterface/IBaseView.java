/*
 * Base contract that the other view interfaces extend: the layout id, application and context
 * access, snackbar and alert-dialog messages, and busy and finished markers.
 */
package za.co.sylario.netstar.safeandsound.viewInterface;

import android.content.Context;
import android.content.DialogInterface;

import za.co.sylario.netstar.safeandsound.common.SafeAndSoundApplication;

public interface IBaseView
{
	int getLayoutId();

	SafeAndSoundApplication getSafeAndSoundApplication();

	Context getApplicationContext();

	void ShowSnackbarMessage(String message, int showDuration);

	/**
	 * Callers pass null for negativeButton and its listener when they want a single-button dialog.
	 */
	void ShowAlertDialog(String title, String body, String positiveButton, String negativeButton, DialogInterface.OnClickListener onClickListenerPositive, DialogInterface.OnClickListener onClickListenerNegative);

	void SetBusyProcessing();

	void SetFinishProcessing();

}
