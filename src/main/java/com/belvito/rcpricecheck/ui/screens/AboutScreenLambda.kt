package com.belvito.rcpricecheck.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Composable bodies of the about-related screens that capture a single action;
 * [classId] selects which body runs.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal class AboutScreenLambda(private val action: () -> Unit, private val classId: Byte) :
    Function2<Any, Any, Any> {

    /**
     * Each call renders one body chosen by classId. p1 must be a ComposerImpl and p2 an Int, or
     * the casts below throw ClassCastException.
     */
    override fun invoke(p1: Any, p2: Any): Any {
        // Values 0 to 14 pick a fixed body. Every other byte, negative ones included, falls
        // through to the splash screen.
        when (classId) {
            0.toByte() -> {
                // The casts also smart-cast p1 and p2 for the rest of the branch. This cast and
                // the next are repeated in every branch for that reason.
                p1 as ComposerImpl
                p2 as Int
                // The low two bits of p2 are the change flags. A value of 2 in those bits allows
                // the body to be skipped. Bit 1 on its own asks for the body to run.
                if (p1.shouldExecute(p2 and 1, p2 and 3 != 2)) {
                    // The container and scrolled colours are both the screen background, so the
                    // bar keeps one colour when content scrolls under it.
                    TopAppBar(
                        title = {
                            Text(
                                "About",
                                fontWeight = FontWeight.Bold
                            )
                        },
                        navigationIcon = {
                            IconButton(onClick = action) {
                                Icon(
                                    Icons.AutoMirrored.Filled.ArrowBack,
                                    contentDescription = "Back"
                                )
                            }
                        },
                        colors = TopAppBarDefaults.topAppBarColors(
                            containerColor = MaterialTheme.colorScheme.background,
                            scrolledContainerColor = MaterialTheme.colorScheme.background
                        )
                    )
                } else {
                    // Skipping keeps what this group emitted last time, so the previous UI stays
                    // on screen instead of being cleared.
                    p1.skipToGroupEnd()
                }
                // Function2 must return a value, so every branch returns Unit once it has emitted
                // its content.
                return Unit
            }

            1.toByte() -> {
                p1 as ComposerImpl
                p2 as Int
                if (p1.shouldExecute(p2 and 1, p2 and 3 != 2)) {
                    // This branch and the identical ones under 4, 6, 9, 12 and 14 stay separate,
                    // because each classId gives its own instance and its own group.
                    IconButton(onClick = action) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                } else {
                    p1.skipToGroupEnd()
                }
                return Unit
            }

            2.toByte() -> {
                p1 as ComposerImpl
                p2 as Int
                if (p1.shouldExecute(p2 and 1, p2 and 3 != 2)) {
                    Row(
                        modifier = Modifier.padding(12.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // contentDescription is null because the title text next to the icon
                        // already carries the meaning.
                        Icon(
                            Icons.Default.Warning,
                            contentDescription = null,
                            tint = Color(0xFFB58105),
                            modifier = Modifier.size(18.dp)
                        )
                        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Text(
                                "Your add-ons say All Included",
                                style = MaterialTheme.typography.labelLarge
                            )
                            // The copy points out one specific mismatch: the add-ons include All
                            // Included, but the fare is marked Base fare. Any saving shown in that
                            // case may not be real.
                            Text(
                                "This booking's add-ons include the All Included drinks package and Wi-Fi at no charge, but the fare you entered is marked Base fare. If you paid for All Included, today's price is being compared against the cheaper Base fare, and a saving can appear that isn't real.",
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                            // OK only calls action. The notice does not close itself, so the
                            // caller's action has to hide it.
                            OutlinedButton(onClick = action) {
                                Text("OK")
                            }
                        }
                    }
                } else {
                    p1.skipToGroupEnd()
                }
                return Unit
            }

            3.toByte() -> {
                p1 as ComposerImpl
                p2 as Int
                // A fixed flag of 1 is passed instead of deriving one from p2, so p2 goes unused
                // here. AllIncludedHintNotice makes its own skip decision, with nothing inherited
                // from this call.
                AllIncludedHintNotice(action, p1, updateChangedFlags(1))
                return Unit
            }

            4.toByte() -> {
                p1 as ComposerImpl
                p2 as Int
                if (p1.shouldExecute(p2 and 1, p2 and 3 != 2)) {
                    IconButton(onClick = action) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                } else {
                    p1.skipToGroupEnd()
                }
                return Unit
            }

            5.toByte() -> {
                p1 as ComposerImpl
                p2 as Int
                if (p1.shouldExecute(p2 and 1, p2 and 3 != 2)) {
                    // No colors are given, so this bar and the ones under 7 and 10 use the default
                    // TopAppBar colours. The About bar and the How Pricing Works bar use the
                    // background colour instead.
                    TopAppBar(
                        title = {
                            Text(
                                "Sources",
                                fontWeight = FontWeight.Bold
                            )
                        },
                        navigationIcon = {
                            IconButton(onClick = action) {
                                Icon(
                                    Icons.AutoMirrored.Filled.ArrowBack,
                                    contentDescription = "Back"
                                )
                            }
                        }
                    )
                } else {
                    p1.skipToGroupEnd()
                }
                return Unit
            }

            6.toByte() -> {
                p1 as ComposerImpl
                p2 as Int
                if (p1.shouldExecute(p2 and 1, p2 and 3 != 2)) {
                    IconButton(onClick = action) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                } else {
                    p1.skipToGroupEnd()
                }
                return Unit
            }

            7.toByte() -> {
                p1 as ComposerImpl
                p2 as Int
                if (p1.shouldExecute(p2 and 1, p2 and 3 != 2)) {
                    TopAppBar(
                        title = {
                            Text(
                                "Splash",
                                fontWeight = FontWeight.Bold
                            )
                        },
                        navigationIcon = {
                            IconButton(onClick = action) {
                                Icon(
                                    Icons.AutoMirrored.Filled.ArrowBack,
                                    contentDescription = "Back"
                                )
                            }
                        }
                    )
                } else {
                    p1.skipToGroupEnd()
                }
                return Unit
            }

            8.toByte() -> {
                p1 as ComposerImpl
                p2 as Int
                // As in branch 3, the fixed flag 1 replaces any flags taken from p2.
                LicenseScreen(action, p1, updateChangedFlags(1))
                return Unit
            }

            9.toByte() -> {
                p1 as ComposerImpl
                p2 as Int
                if (p1.shouldExecute(p2 and 1, p2 and 3 != 2)) {
                    IconButton(onClick = action) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                } else {
                    p1.skipToGroupEnd()
                }
                return Unit
            }

            10.toByte() -> {
                p1 as ComposerImpl
                p2 as Int
                if (p1.shouldExecute(p2 and 1, p2 and 3 != 2)) {
                    TopAppBar(
                        title = {
                            Text(
                                "Licenses",
                                fontWeight = FontWeight.Bold
                            )
                        },
                        navigationIcon = {
                            IconButton(onClick = action) {
                                Icon(
                                    Icons.AutoMirrored.Filled.ArrowBack,
                                    contentDescription = "Back"
                                )
                            }
                        }
                    )
                } else {
                    p1.skipToGroupEnd()
                }
                return Unit
            }

            11.toByte() -> {
                p1 as ComposerImpl
                p2 as Int
                // This branch follows the same pattern: the callee gets the fixed flag 1, and p2
                // is cast but otherwise unused.
                OpenSourceLicensesScreen(action, p1, updateChangedFlags(1))
                return Unit
            }

            12.toByte() -> {
                p1 as ComposerImpl
                p2 as Int
                if (p1.shouldExecute(p2 and 1, p2 and 3 != 2)) {
                    IconButton(onClick = action) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                } else {
                    p1.skipToGroupEnd()
                }
                return Unit
            }

            13.toByte() -> {
                p1 as ComposerImpl
                p2 as Int
                if (p1.shouldExecute(p2 and 1, p2 and 3 != 2)) {
                    TopAppBar(
                        title = {
                            Text(
                                "How Pricing Works",
                                fontWeight = FontWeight.Bold
                            )
                        },
                        navigationIcon = {
                            IconButton(onClick = action) {
                                Icon(
                                    Icons.AutoMirrored.Filled.ArrowBack,
                                    contentDescription = "Back"
                                )
                            }
                        },
                        colors = TopAppBarDefaults.topAppBarColors(
                            containerColor = MaterialTheme.colorScheme.background,
                            scrolledContainerColor = MaterialTheme.colorScheme.background
                        )
                    )
                } else {
                    p1.skipToGroupEnd()
                }
                return Unit
            }

            14.toByte() -> {
                p1 as ComposerImpl
                p2 as Int
                if (p1.shouldExecute(p2 and 1, p2 and 3 != 2)) {
                    IconButton(onClick = action) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                } else {
                    p1.skipToGroupEnd()
                }
                return Unit
            }

            else -> {
                // This is the catch-all branch. An unexpected classId renders the splash screen
                // rather than failing.
                p1 as ComposerImpl
                p2 as Int
                // Like the other delegating branches, this passes the fixed flag 1 and leaves
                // skipping to SplashScreen.
                SplashScreen(action, p1, updateChangedFlags(1))
                return Unit
            }
        }
    }
}
