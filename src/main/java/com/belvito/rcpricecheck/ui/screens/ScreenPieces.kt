/*
 * Maps a one-byte selector to one of 29 fixed Compose fragments, such as screen titles, toolbar
 * icons, form field labels, a clear-data warning and two inline notices. A screen can hold a
 * ScreenPieces value and call it wherever that fragment belongs. The selector is a private val set
 * at construction, so an instance renders the same fragment on every recomposition. invoke
 * dispatches through a single when: some branches build their Text, Icon, Image or small Row
 * inline, while others call one of the private helpers below. Any selector outside 0 to 28 falls
 * back to the Email label.
 */
package com.belvito.rcpricecheck.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.IosShare
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.belvito.rcpricecheck.R
import com.belvito.rcpricecheck.ui.theme.LocalRcColors

/**
 * Shared composable pieces (titles, icons, labels and notices) of the screens, picked by [classId].
 */
class ScreenPieces(
    private val classId: Byte,
) {
    /**
     * As an operator, an instance can be called like a composable lambda, e.g.
     * ScreenPieces(2)() draws the export icon.
     */
    @Composable
    operator fun invoke() {
        // The Byte is widened to Int before matching, so a negative selector such as -1 stays -1
        // and reaches the else branch. For example, ScreenPieces(29)() and ScreenPieces(-1)() both
        // draw the Email label.
        when (classId.toInt()) {
            0 -> licenseTitle()
            1 -> backIcon()
            2 -> {
                // Icons.Default is the filled icon set, so this matches the filled share icon used
                // for case 10; only the spoken description differs.
                Icon(
                    imageVector = Icons.Default.IosShare,
                    contentDescription = "Export this cruise",
                )
            }

            3 -> {
                Text(
                    text = "Start the price chart over?",
                )
            }

            4 -> {
                Text(
                    text = "Paid fare",
                )
            }

            // This icon keeps a content description because it stands alone as a tappable target,
            // unlike the same icon in case 6.
            5 -> {
                Icon(
                    imageVector = Icons.Default.Refresh,
                    contentDescription = "Refresh paid fare data",
                    modifier =
                        Modifier
                            .size(18.dp),
                )
            }

            // This branch is an inline notice row: a muted refresh icon and a spacer, then a
            // two-line title and body stacked in a Column.
            6 -> {
                Row(
                    modifier =
                        Modifier
                            .padding(
                                all = 12.dp,
                            ),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The description is null because the text beside it already explains the
                    // notice, so accessibility services skip the icon.
                    Icon(
                        imageVector = Icons.Default.Refresh,
                        contentDescription = null,
                        modifier =
                            Modifier
                                .size(18.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    // An explicit 10 dp gap separates icon and text here, whereas case 13 gets its
                    // gap from Arrangement.spacedBy.
                    Spacer(
                        modifier =
                            Modifier
                                .width(10.dp),
                    )
                    Column {
                        Text(
                            text = "Some prices didn\'t load",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelLarge,
                        )
                        // Both texts take the onSurfaceVariant color to match the icon tint, and
                        // bodySmall keeps the explanation below the labelLarge heading.
                        Text(
                            text =
                                "The cruise line\'s site was busy, so a few add-ons couldn\'t be checked this time. " +
                                    "Tap “Check Prices Now” to retry.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }

            7 -> {
                Column {
                    // The small caption color is read from the current value of the LocalRcColors
                    // composition local rather than from MaterialTheme.
                    Text(
                        text = "RCPRICECHECK",
                        color = LocalRcColors.current.faint,
                        style = MaterialTheme.typography.labelSmall,
                    )
                    Text(
                        text = "My Cruises",
                        style = MaterialTheme.typography.titleLarge,
                    )
                }
            }

            8 -> {
                // The logo is decorative, so it has no content description. The start padding
                // offsets it from the leading edge before it is sized to 40 dp.
                Image(
                    painter = painterResource(R.drawable.app_logo),
                    contentDescription = null,
                    modifier =
                        Modifier
                            .padding(
                                start = 12.dp,
                            ).size(40.dp),
                )
            }

            // This uses the outlined refresh icon, not the filled one used in cases 5 and 6.
            9 -> {
                Icon(
                    imageVector = Icons.Outlined.Refresh,
                    contentDescription = "Refresh",
                )
            }

            10 -> {
                Icon(
                    imageVector = Icons.Default.IosShare,
                    contentDescription = "Export cruises",
                )
            }

            11 -> {
                Icon(
                    imageVector = Icons.Outlined.Info,
                    contentDescription = "About",
                )
            }

            12 -> {
                Icon(
                    imageVector = Icons.Outlined.Settings,
                    contentDescription = "Settings",
                )
            }

            13 -> {
                // This row puts a 14 dp warning icon next to a labelMedium caption. spacedBy
                // inserts 8 dp only between the two children, not at the row's edges.
                Row(
                    modifier =
                        Modifier
                            .padding(
                                horizontal = 16.dp,
                                vertical = 7.dp,
                            ),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        imageVector = Icons.Default.Warning,
                        contentDescription = null,
                        modifier =
                            Modifier
                                .size(14.dp),
                    )
                    Text(
                        text = "Sale price, may be for new bookings only",
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
            }

            14 -> {
                Text(
                    text = "Export Cruises",
                )
            }

            // Cases 15, 17 and 19 all draw the same back arrow through backIcon2, while case 1
            // uses backIcon and case 28 uses backIcon3.
            15 -> backIcon2()
            16 -> {
                Text(
                    text = "Check deferred",
                )
            }

            17 -> backIcon2()
            18 -> {
                Text(
                    text = "Open-source licenses",
                )
            }

            19 -> backIcon2()
            20 -> {
                Text(
                    text = "Settings",
                )
            }

            // Cases 21 to 27 delegate to the text helpers below, and each helper draws a single
            // unstyled Text.
            21 -> emailLabel()
            22 -> passwordLabel()
            23 -> captainsClubLabel()
            24 -> clearDataTitle()
            25 -> clearDataText()
            26 -> minimumSavingsLabel()
            27 -> minimumSavingsHint()
            28 -> backIcon3()
            else -> emailLabel()
        }
    }

    @Composable
    private fun licenseTitle() {
        Text(
            text = "License",
        )
    }

    /**
     * AutoMirrored picks an arrow that flips in right-to-left layouts, so "Back" always points
     * toward the start edge.
     */
    @Composable
    private fun backIcon() {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
        )
    }

    /**
     * The Email label is also what the else branch of invoke draws, so every unmatched selector
     * shows this text.
     */
    @Composable
    private fun emailLabel() {
        Text(
            text = "Email",
        )
    }

    @Composable
    private fun passwordLabel() {
        Text(
            text = "Password",
        )
    }

    @Composable
    private fun captainsClubLabel() {
        Text(
            text = "Captain's Club #",
        )
    }

    @Composable
    private fun clearDataTitle() {
        Text(
            text = "Log out and clear all data?",
        )
    }

    @Composable
    private fun clearDataText() {
        // The long message is joined from three literals at compile time. It keeps the default
        // Text style because no style argument is passed.
        Text(
            text =
                "This permanently removes your saved Royal Caribbean and Celebrity logins, plus all cached " +
                    "bookings, prices, and settings, from this device. This can\'t be undone — you\'ll need to sign in " +
                    "again to use the app.",
        )
    }

    @Composable
    private fun minimumSavingsLabel() {
        // This label and the hint below are separate pieces, 26 and 27, so a screen can place them
        // independently around its input.
        Text(
            text = "Minimum savings to alert ($)",
        )
    }

    @Composable
    private fun minimumSavingsHint() {
        // The hint text states that a threshold of 0 alerts on any price drop. Only the wording is
        // here; the rule itself is applied elsewhere.
        Text(
            text = "0 = notify on any drop",
        )
    }

    /**
     * This helper draws the same arrow and description as backIcon and backs selectors 15, 17 and
     * 19.
     */
    @Composable
    private fun backIcon2() {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
        )
    }

    /**
     * This helper also draws the same arrow and description as backIcon, and it is reached only
     * through selector 28.
     */
    @Composable
    private fun backIcon3() {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
        )
    }
}
