/*
 * Packs four zero-argument actions into one lambda class: the integer `a` picks the action, and
 * each runs against the owner `b` when invoked. Case 1 wraps case 0 of a new instance, so the same
 * class supplies both the outer value and the callback inside it. The last case fetches a view
 * model from the owner's store under a fixed key, or creates and stores one.
 */
package androidx.activity

import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.emoji2.text.t_2
import androidx.lifecycle.h0_2
import androidx.lifecycle.h_2
import androidx.lifecycle.j0_2
import androidx.lifecycle.k0_2
import androidx.lifecycle.l0_2
import androidx.lifecycle.m0_2
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

/**
 * `a` selects the branch of invoke: 0, 1 and 2 have their own cases and every other value falls
 * through to the view-model lookup; `b` is cast per case, so an owner of the wrong type throws
 * ClassCastException.
 */
class m_2(@JvmField val b: m0_2, @JvmField val a: Int) : Lambda<Any?>(0), Function0<Any?> {
    override fun invoke(): Any? = when (a) {
        0 -> {
            (b as o_2).reportFullyDrawn()
            Unit
        }
        1 -> {
            val activity = b as o_2
            val config = activity.f_2
            // The inner instance has selector 0, so invoking it calls reportFullyDrawn on this
            // same activity.
            q_2(config, m_2(activity, 0))
        }
        2 -> {
            val activity = b as o_2
            val dispatcher = c_2(activity, 1)
            val callback = z_2(dispatcher)
            if (Build.VERSION.SDK_INT >= 33) {
                // Registration is done on the main looper: from another thread it is posted there,
                // and the callback is returned before it is registered; below API 33 nothing is
                // registered at all.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    Handler(Looper.getMainLooper()).post(n_2(activity, callback, 0))
                } else {
                    activity.a.a(g(callback, activity))
                }
            }
            callback
        }
        else -> {
            val factoryPromises = mutableListOf<v0.d_2>()
            factoryPromises.add(v0.d_2(h0_2::class.java))
            val factory = p1.d_2(*factoryPromises.toTypedArray())
            val owner = b
            val store = owner.d()
            // Owners that are not h_2 get the default extras v0.a_2.b.
            val extras = if (owner is h_2) owner.c() else v0.a_2.b
            val provider = t_2(store, factory, extras)
            val viewModelFactory = provider.c as k0_2
            val key = "androidx.lifecycle.internal.SavedStateHandlesVM"
            val store2 = provider.b as l0_2
            val vm = store2.a[key] as h0_2?
            if (h0_2::class.java.isInstance(vm)) {
                vm as h0_2
            } else {
                val creationExtras = v0.c_2(provider.d as v0.b_2)
                // The key goes into the creation extras under j0_2.b so the factory can see which
                // entry it builds.
                creationExtras.a[j0_2.b] = key
                val newVm: h0_2 = try {
                    viewModelFactory.b(h0_2::class.java, creationExtras)
                } catch (e: AbstractMethodError) {
                    throw UnsupportedOperationException("Factory.create(String) is unsupported.  This Factory requires `CreationExtras` to be passed into `create` method.")
                }
                // Stored so that later invocations on the same owner find and reuse this instance
                // instead of creating another.
                store2.a.put(key, newVm)
                newVm
            }
        }
    }
}
