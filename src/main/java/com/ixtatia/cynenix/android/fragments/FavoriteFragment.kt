/*
 * Lets the user name a place and save it as a favorite, both in the local Realm store and on the
 * backend. newInstance puts a PlaceSearch into the arguments bundle, onCreate reads it back, and
 * onViewCreated fills the intro text and name field through setBasicInfo. The primary button runs
 * saveFavorite, which checks login, rejects an empty or already used label, and then either
 * updates a stored favorite after the user confirms or creates a new one. A successful create, and
 * every finished update, ends in setActivityResult; backend subscriptions are collected in
 * disposables and released in onDestroy.
 */
package com.ixtatia.cynenix.android.fragments

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.ixtatia.cynenix.android.R
import com.ixtatia.cynenix.android.activities.MainActivity
import com.ixtatia.cynenix.android.models.PlaceSearch
import com.ixtatia.cynenix.android.models.v9.Favorite
import com.ixtatia.cynenix.android.realm.PlaceRealm
import com.ixtatia.cynenix.android.utils.PlaceString
import com.ixtatia.cynenix.android.utils.UIUtils
import com.ixtatia.cynenix.android.utils.queryFirst
import com.ixtatia.cynenix.android.utils.save
import com.ixtatia.cynenix.android.views.SpeakableInputWithoutRoboGuice
import com.google.common.base.Preconditions
import com.google.common.base.Strings

import io.reactivex.disposables.CompositeDisposable

import timber.log.Timber

class FavoriteFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_favorites

    /**
     * Set once in onCreate from the arguments and read by setBasicInfo and saveFavorite;
     * saveFavorite also overwrites its favoriteLabel in memory.
     */
    private var place: PlaceSearch? = null

    /**
     * Holds the backend subscriptions started in saveFavorite so that onDestroy can dispose them
     * together.
     */
    private val disposables = CompositeDisposable()


    companion object {

        private const val PARAM_PLACE = "place"

        // The place goes into the arguments bundle, so the fragment gets it again when it is
        // recreated.
        fun newInstance(place: PlaceSearch): FavoriteFragment = FavoriteFragment().apply {
            val bundle = Bundle()
            bundle.putSerializable(PARAM_PLACE, place)
            arguments = bundle
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.place = arguments?.get(PARAM_PLACE) as PlaceSearch
        Preconditions.checkArgument(this.place != null, "expected non-null model object")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The name field gets focus and the keyboard as soon as the view exists.
        view.findViewById<SpeakableInputWithoutRoboGuice>(R.id.favourite_name).requestFocusAndKeyboard()

        setBasicInfo()
    }

    private fun setBasicInfo() {
        // The place title appears in bold inside the intro template; the cast requires placeTitle
        // to be a String.
        requireView().findViewById<TextView>(R.id.favourite_intro_text).text = buildIntroText(place?.placeTitle as String)

        val favoriteName = requireView().findViewById<SpeakableInputWithoutRoboGuice>(R.id.favourite_name)

        // Prefills the name field with the current label if the place already has one, else with
        // the place formatted on a single line.
        if (place?.favoriteLabel != null) {
            favoriteName.setText(place?.favoriteLabel)
        } else {
            favoriteName.setText(PlaceString(place).formatSingleLine())
        }

        val favoriteSecondaryAction = requireView().findViewById<Button>(R.id.favourite_secondary_action)
        favoriteSecondaryAction.setText(getString(R.string.dialog_cancel))

        // Cancel closes the activity without calling setResult, so the caller gets the default
        // result rather than RESULT_OK.
        requireView().findViewById<Button>(R.id.favourite_secondary_action).setOnClickListener {
            activity?.finish()
        }

        requireView().findViewById<Button>(R.id.favourite_primary_action).setOnClickListener {
            saveFavorite()
        }
    }

    private fun saveFavorite() {
        // When no user is logged in, MainActivity is opened and nothing is saved.
        if (!accountManager().isLoggedIn) {
            startActivity(MainActivity.createIntent(activity, 0, 2))
            return
        }

        val favoriteName = requireView().findViewById<SpeakableInputWithoutRoboGuice>(R.id.favourite_name)


        val favoriteNameText = favoriteName.text

        // A null or empty name shows an inline error on the field and stops the save.
        if (favoriteNameText.isNullOrEmpty()) {
            favoriteName.setError(getString(R.string.favourite_error_nameempty))
            return
        }

        // A new PlaceRealm is filled from place below; it is written to Realm only inside the
        // dialog or backend callbacks.
        val favouriteSearchPlace = PlaceRealm()
        favouriteSearchPlace.favoriteLabel = favoriteNameText

        // Any stored place whose favoriteLabel equals the entered text, whichever place it is,
        // stops the save with an alert.
        if (PlaceRealm().queryFirst { query -> query.equalTo("favoriteLabel", favoriteNameText) } != null) {
            UIUtils.showAlertDialog(activity, getString(R.string.favourite_error_exists), null)
            return
        }

        // The stored copy of this place, looked up by id, decides between the update and create
        // paths.
        val existingFavoriteRealm = PlaceRealm().queryFirst { query ->
            query.equalTo("id", place?.id)
        }

        favouriteSearchPlace.id = place?.id
        favouriteSearchPlace.dataProvider = place?.dataProvider?.toString()
        // only the first of the place's types is stored
        favouriteSearchPlace.type = place?.types?.get(0)
        favouriteSearchPlace.name = place?.name
        favouriteSearchPlace.location = place?.location
        favouriteSearchPlace.persistenceType = place?.persistenceType?.toString()

        place?.favoriteLabel = favoriteNameText


        // A stored row counts as a favorite only if its label is non-empty; a stored row with an
        // empty label takes the create path.
        if (existingFavoriteRealm != null && !Strings.isNullOrEmpty(existingFavoriteRealm.favoriteLabel)) {
            // The place is already a favorite, then we are updating it
            val favoriteUpdated = Favorite(
                place,
                favoriteNameText,
                existingFavoriteRealm.backendId
            )

            // Reusing the stored backend id means the local row and the update call both point at
            // the same backend favorite.
            favouriteSearchPlace.backendId = existingFavoriteRealm.backendId

            val dialogMessage = String.format(
                getString(R.string.favorite_same_place),
                existingFavoriteRealm.name, existingFavoriteRealm.favoriteLabel
            )

            // Ask the user to confirm editing this existing place.
            UIUtils.showConfirmDialog(activity, dialogMessage, DialogInterface.OnClickListener { dialog, _ ->
                // Update the place in realm.
                favouriteSearchPlace.save()

                // Update the place in the backend.
                disposables.add(favoritesServiceHelper().updateFavoritePlace(favouriteSearchPlace.backendId, favoriteUpdated)
                        .subscribe({
                            // Success and failure both dismiss the dialog and report RESULT_OK; a
                            // failure is only logged.
                            dialog.dismiss()
                            setActivityResult()
                        }, { e ->
                            dialog.dismiss()
                            Timber.e(e)
                            setActivityResult()
                        }))
            }, DialogInterface.OnClickListener { dialog, _ ->
                // Cancel editing the place.
                dialog.dismiss()
            })
        } else {
            // The place is not a favorite, then we create it
            val favoriteCreated = Favorite(
                place,
                favoriteNameText
            )

            // The place is written to realm only after the backend returns its id. On failure
            // nothing is stored locally, and the screen stays open with an error alert.
            disposables.add(favoritesServiceHelper().createFavoritePlace(favoriteCreated)
                    .subscribe({ responseFavorite ->
                        // Keep the backend id returned for the new favorite.
                        favouriteSearchPlace.backendId = responseFavorite.id

                        // Persist the place in realm.
                        favouriteSearchPlace.save()

                        // The new favorite is reported to the caller only after it has been stored
                        // locally with its backend id.
                        setActivityResult()
                    }, { e ->
                        Timber.e(e)
                        UIUtils.showAlertDialog(activity, getString(R.string.general_error_message), null)
                    }))

        }
    }

    private fun buildIntroText(placeTitle: String): SpannableStringBuilder {
        val placeholder = "%s"
        // Finds the first %s in the template. For example, with "Save %s now" the position is 5,
        // the two characters at 5 to 7 are replaced by the title, and bold covers 5 up to 5 plus
        // the title length.
        val placeholderPosition = getString(R.string.favourite_intro_text).indexOf(placeholder)

        // A template without %s throws IllegalArgumentException here.
        Preconditions.checkArgument(placeholderPosition >= 0, "could not find placeholder in template string")
        val introText =
            android.text.SpannableStringBuilder(getString(R.string.favourite_intro_text))
        introText.replace(placeholderPosition, placeholderPosition + placeholder.length, placeTitle)
        // With INCLUSIVE_EXCLUSIVE, text inserted at the start of the title would be bolded and
        // text inserted right after it would not.
        introText.setSpan(
            android.text.style.StyleSpan(android.graphics.Typeface.BOLD), placeholderPosition,
            placeholderPosition + placeTitle.length,
            android.text.Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        return introText
    }

    /**
     * Reports RESULT_OK with an empty Intent and closes the screen.
     */
    internal fun setActivityResult() {
        // The Intent carries no extras; the caller learns only that the save finished.
        activity?.setResult(Activity.RESULT_OK, Intent())
        activity?.finish()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Disposing here drops pending backend callbacks so that they do not run after the
        // fragment is destroyed.
        disposables.dispose()
    }

}
