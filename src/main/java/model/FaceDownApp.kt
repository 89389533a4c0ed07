package model

/** The app shown when the phone is turned face down; NONE goes to the home screen. */
enum class FaceDownApp {
    NONE, BROWSER, CONTACTS, MAIL, SETTINGS
}
