/*
 * A plain Binder; the constructor ignores the service it receives.
 */
package com.solletia.plugin.core.update;

import android.os.Binder;

/**
 * UpdateService 绑定时返回的 Binder
 */
final class UpdateBinder extends Binder {

	UpdateBinder(UpdateService service) {
	}
}
