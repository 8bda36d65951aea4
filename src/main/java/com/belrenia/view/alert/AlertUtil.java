package com.belrenia.view.alert;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;

import com.belrenia.sodalibs.R;

public class AlertUtil {
	
	/**
	 * One shared dialog for the whole app, so a second caller updates or dismisses the dialog
	 * another caller opened.
	 */
	private static ProgressDialog pd;

	/**
	 * Mostra um alerta
	 * @param tittle Título do alerta
	 * @param message Mensagem do alerta
	 * @param pIcon Icone do alerta
	 * @param finish Se deve fechar a tela ao cancelar o alerta
	 * @param context contexto da Activity
	 */
	public static void showAlertDialog(int tittle, int message, int pIcon, final boolean finish, final Context context) {
		if(context != null) {
			new AlertDialog.Builder(context)
		    .setTitle(tittle)
		    .setMessage(message)
		    .setIcon(pIcon)
		    .setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				public void onCancel(DialogInterface dialog) {
					if(finish) {
						((Activity) context).finish();
					}
				}
			}).show();
		}
	}
	
	/**
	 * Mostra um alerta
	 * @param tittle Título do alerta
	 * @param message Mensagem do alerta (R.string.empty exibe o alerta sem mensagem)
	 * @param pIcon Icone do alerta
	 * @param finish Se deve remover o fragment da pilha ao cancelar o alerta
	 * @param fragment Fragment atual
	 */
	public static void showAlertDialog(int tittle, int message, int pIcon, final boolean finish, final Fragment fragment) {
		// The fragment itself must not be null here; only a detached fragment, with no Activity,
		// is skipped silently.
		if(fragment.getActivity() != null) {
			// R.string.empty is compared by resource id, so any other empty string still sets a
			// message.
			if(message == R.string.empty) {
				new AlertDialog.Builder(fragment.getActivity())
			    .setTitle(tittle)
			    .setIcon(pIcon)
			    .setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					public void onCancel(DialogInterface dialog) {
						if(finish && fragment != null && fragment.getFragmentManager() != null) {
							fragment.getFragmentManager().popBackStack();
						}
					}
				}).show();
			} else {
				new AlertDialog.Builder(fragment.getActivity())
			    .setTitle(tittle)
			    .setMessage(message)
			    .setIcon(pIcon)
			    .setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					public void onCancel(DialogInterface dialog) {
						if(finish && fragment != null && fragment.getFragmentManager() != null) {
							fragment.getFragmentManager().popBackStack();
						}
					}
				}).show();
			}
		}
	}
	
	/**
	 * Exibe um ProgressDialog
	 * @param context Contexto da Activity ou Fragment atual
	 * @param message Texto exibido
	 */
	public static void showProgressDialog(int message, Context context) {
		
		// An open dialog is reused and only its text changes, so a Context given now is not
		// applied to it.
		if( ( pd != null ) && pd.isShowing() ) {
			updateProgressDialog(context.getString(message), context);
		} else {
			pd = ProgressDialog.show(context, null, context.getString(message), true);
		}
		// Runs on both paths, so a reused dialog is made cancelable again too.
		pd.setCancelable(true);
	}
	
	/**
	 * Exibe um ProgressDialog
	 * @param context Contexto da Activity ou Fragment atual
	 * @param message Texto exibido
	 */
	public static void showProgressDialog(String message, Context context) {
		
		if( ( pd != null ) && pd.isShowing() ) {
			updateProgressDialog(message, context);
		} else {
			pd = ProgressDialog.show(context, null, message, true);
		}
		pd.setCancelable(true);
	}
	
	/**
	 * Método que remove o fragment da pilha ao cancelar o ProgressDialog
	 * @param finish Se deve remover o fragment da pilha
	 * @param fragment Fragment atual
	 */
	public static void onCancelFinish(boolean finish, final Fragment fragment) {
		if(finish) {
			// Throws if no progress dialog has been shown yet; the listener is set on the current
			// shared dialog only.
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				public void onCancel(DialogInterface dialog) {
					fragment.getFragmentManager().popBackStack();
				}
			});
		}
		
	}
	
	/**
	 * Atualiza a mensagem exibida no ProgressDialog
	 * @param message Mensagem que será exibida
	 * @param context Contexto da activity/fragment
	 */
	public static void updateProgressDialog(String message, Context context) {
		// Assumes a dialog exists; calling this before any show throws, and the context is
		// ignored.
		pd.setMessage(message);
	}
	
	/**
	 * Esconde a ProgressDialog
	 */
	public static void hideProgressDialog() {
		if(pd != null) {
			// The reference is kept after dismiss, so isProgressShowing turns false but the next
			// show builds a new dialog.
			pd.dismiss();
		}
	}
	
	/**
	 * Devolve se o ProgressDialog está sendo exibido na tela
	 * @return <b>true</b> Exibindo  <br> <b>false</b> Não exibindo
	 */
	public static boolean isProgressShowing() {
		return pd != null ? pd.isShowing() : false;
	}
}
