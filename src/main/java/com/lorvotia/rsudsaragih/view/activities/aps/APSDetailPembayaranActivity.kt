/*
 * Payment detail screen with no behaviour beyond what BaseActivity provides.
 */
package com.lorvotia.rsudsaragih.view.activities.aps

import com.lorvotia.rsudsaragih.base.BaseActivity

class APSDetailPembayaranActivity : BaseActivity()
