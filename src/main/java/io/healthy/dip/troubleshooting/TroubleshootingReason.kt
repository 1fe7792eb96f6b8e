package io.healthy.dip.troubleshooting

/** Why the user is sent to troubleshooting; its name is the chat script's flowType. */
enum class TroubleshootingReason { TIMEOUT }
