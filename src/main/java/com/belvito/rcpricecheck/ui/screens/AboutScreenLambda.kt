/*
 * Renders one of several small Compose pieces for the About, Sources, Splash, Licenses and pricing
 * screens, each wired to the one captured action. invoke reads classId in a single when and draws
 * only that branch. In every branch the action is the only callback, so back buttons, the OK
 * button and the delegated screens all fire the same lambda. Byte values 0 through 14 have their
 * own branches, and any other value falls through to SplashScreen. The class keeps no state of its
 * own, so recomposition simply runs the selected branch again.
 */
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
import androidx.compose.runtime.Composable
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
internal class AboutScreenLambda(private val action: () -> Unit, private val classId: Byte) {

    /**
     * Each call renders one body chosen by classId.
     */
    @Composable
    operator fun invoke() {
        // The Byte field is compared against Byte constants made with toByte, so each literal
        // matches exactly one id. An id with no branch goes to else and does not fail.
        when (classId) {
            // Id 0 is the About top bar. Unlike ids 5, 7 and 10, it sets both the normal and the
            // scrolled container color to the theme background, so the bar keeps the page color
            // when content scrolls under it.
            0.toByte() -> {
                    TopAppBar(
                        title = {
                            Text(
                                "About",
                                fontWeight = FontWeight.Bold
                            )
                        },
                        navigationIcon = {
                            IconButton(onClick = action) {
                                // The back arrow comes from the AutoMirrored set, so it flips
                                // direction in right-to-left layouts. The content description
                                // gives screen readers a label.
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
            }

            // Ids 1, 4, 6, 9, 12 and 14 all render this same bare back button with no bar around
            // it. Choosing among them changes nothing visible, and the caller places the button
            // inside its own layout.
            1.toByte() -> {
                    IconButton(onClick = action) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
            }

            // Id 2 is an inline warning card for a booking whose add-ons say All Included while
            // the entered fare is marked Base fare. Its text explains that the comparison may then
            // show a saving that is not real.
            2.toByte() -> {
                    Row(
                        modifier = Modifier.padding(12.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // The icon is decorative: contentDescription is null, so accessibility
                        // services skip it and read the text beside it. The tint is a fixed color
                        // rather than one from the color scheme, so it stays the same in light and
                        // dark themes.
                        Icon(
                            Icons.Default.Warning,
                            contentDescription = null,
                            tint = Color(0xFFB58105),
                            modifier = Modifier.size(18.dp)
                        )
                        // The title and body stack with 4 dp gaps. The row's Top alignment keeps
                        // the 18 dp icon level with the title even when the long body wraps onto
                        // several lines.
                        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Text(
                                "Your add-ons say All Included",
                                style = MaterialTheme.typography.labelLarge
                            )
                            Text(
                                "This booking's add-ons include the All Included drinks package and Wi-Fi at no charge, but the fare you entered is marked Base fare. If you paid for All Included, today's price is being compared against the cheaper Base fare, and a saving can appear that isn't real.",
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                            // OK is the only control on the card and calls the same action the
                            // instance was built with. Whoever constructs id 2 therefore decides
                            // what pressing OK does.
                            OutlinedButton(onClick = action) {
                                Text("OK")
                            }
                        }
                    }
            }

            // Id 3 hands the action to AllIncludedHintNotice, which draws the notice itself.
            3.toByte() -> {
                AllIncludedHintNotice(action)
            }

            4.toByte() -> {
                    IconButton(onClick = action) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
            }

            // Ids 5, 7 and 10 pass no colors, so these bars use the default top app bar colors,
            // unlike ids 0 and 13.
            5.toByte() -> {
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
            }

            6.toByte() -> {
                    IconButton(onClick = action) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
            }

            7.toByte() -> {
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
            }

            // Ids 8 and 11 delegate the whole screen and pass the action through unchanged.
            8.toByte() -> {
                LicenseScreen(action)
            }

            9.toByte() -> {
                    IconButton(onClick = action) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
            }

            10.toByte() -> {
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
            }

            11.toByte() -> {
                OpenSourceLicensesScreen(action)
            }

            12.toByte() -> {
                    IconButton(onClick = action) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
            }

            // Id 13 titles the bar How Pricing Works and uses the same background coloring as id
            // 0.
            13.toByte() -> {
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
            }

            14.toByte() -> {
                    IconButton(onClick = action) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
            }

            else -> {
                // Any id above 14 or below 0 ends here and shows SplashScreen with the action, so
                // an unmatched id shows the splash instead of throwing.
                SplashScreen(action)
            }
        }
    }
}
