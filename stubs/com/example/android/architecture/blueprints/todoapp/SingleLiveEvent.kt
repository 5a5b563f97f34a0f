// Stand-in for SingleLiveEvent of Google's architecture samples (todoapp), which is sample code,
// not a published library. A LiveData that hands each value it is set to one observer, once.
package com.example.android.architecture.blueprints.todoapp

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

open class SingleLiveEvent<T> : MutableLiveData<T>() {
    private val pending = AtomicBoolean(false)

    /**
     * A value set before the observer is active is delivered when it becomes active; a recreated
     * view observing again gets nothing already delivered.
     */
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // Unlike the sample's class, this logs no warning when another observer is already active.
        super.observe(owner, Observer<T> { value ->
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(value)
            }
        })
    }

    override fun setValue(value: T?) {
        pending.set(true)
        super.setValue(value)
    }
}
