/*
 * Receives the outcome of a stamina purchase for a quest object. Every outcome first clears the
 * shared static questpaiment_use flag. Success then adds the bought item to ItemStock and uses it,
 * while failure or cancel returns to call_Stamina.
 */
package net.talveren.android.pf.greeapp57501;

import net.talveren.asdk.api.wallet.Payment;

import org.apache.http.HeaderIterator;

class StaminaPaymentListener implements Payment.PaymentListener
{
	/**
	 * 外部クラス。クエストクラスを参照。
	 */
	final QuestActivity.questClass outer;
	
	/**
	 * クラス(questClass)の新しいインスタンスを参照をセット
	 * @param qc	クエストクラスの新しいインスタンス
	 */
	StaminaPaymentListener( QuestActivity.questClass qc) {
		outer = qc;
	}
	

	@Override
	public void onSuccess( int responseCode, HeaderIterator headers, String paymentId)
	{
		// 購入分をストックに加えて使用する
		QuestActivity.questClass.questpaiment_use = false;
		// Stock is raised before itemuse_chk(1), the same call the dialog's YES path makes.
		outer.ItemStock++;
		outer.itemuse_chk(1);

	}
	@Override
	public void onFailure( int responseCode, HeaderIterator headers, String paymentId,
			String errorMessage )
	{
		//スタミナ使用終了
		QuestActivity.questClass.questpaiment_use = false;
		outer.call_Stamina();
	}


	@Override
	public void onCancel(int responseCode, HeaderIterator headers, String paymentId ){

		//スタミナ使用終了
		QuestActivity.questClass.questpaiment_use = false;
		outer.call_Stamina();
	}


};
