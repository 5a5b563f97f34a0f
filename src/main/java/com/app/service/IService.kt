/*
 * Contract for a service that exposes a single Init entry point.
 */
package com.app.service

interface IService {
    fun Init()
}
