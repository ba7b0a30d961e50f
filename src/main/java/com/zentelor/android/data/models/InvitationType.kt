/*
 * Names three invitation targets, thread, space and org, plus OTHER.
 */
package com.zentelor.android.data.models

enum class InvitationType {
  THREAD, SPACE, ORG,
  OTHER
}
