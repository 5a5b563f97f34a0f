/*
 * Empty response type for a password reset; it has no fields.
 */
package com.calsania.lucy.client.account.dto

class AccountPasswordResetResponse
