/*
 * Empty response type for the app stats report.
 */
package com.calsania.lucy.client.rpuser.dto

class RpUserAppResponse
