/*
 * Screen where a signed-in user shares a personal six-character invite code and, if eligible,
 * redeems someone else's code, all stored in Firebase Realtime Database. setData reads
 * Users/<uid>/code. When that is empty, getInviteCode generates a letter-four-digits-letter code,
 * reserves it under UserCodes and calls setData again, so the share button and redeem check are
 * only wired once a code exists. setRedeemButton decides from invitedBy and regDate whether
 * checkCode shows the redeem form, and checkCode validates an entry through three chained
 * single-value reads before writing the invite in one multi-path update. The code and coins fields
 * are shared between the database callbacks and the click handlers.
 */
package com.jaltatro.ytcreatorszone;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.astritveliu.boom.Boom;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.SpriteFactory;
import com.github.ybq.android.spinkit.Style;
import com.github.ybq.android.spinkit.sprite.Sprite;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

public class InviteActivity extends AppCompatActivity {

    private Button inviteButton;
    private TextView inviteTextView,codeTextView,textBanner;

    /**
     * The current user's own invite code. It stays empty until loaded, and both invite() and the
     * own-code check in checkCode compare against it.
     */
    String code="";
    /**
     * Reward amount read from the Settings preferences in setData. invite() refuses to share while
     * it is empty.
     */
    String coins="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);

        inviteButton = findViewById(R.id.invite_button);
        inviteTextView = findViewById(R.id.invite_text_view);
        codeTextView = findViewById(R.id.code_text);
        textBanner = findViewById(R.id.text_banner);
        // Views must be bound before setData, because its callbacks and text updates write to
        // them.
        setData();
    }

    /**
     * Loads or creates the user's code, then fills the reward texts. The database read is
     * asynchronous, so the two setText calls at the end run before the code arrives. When getUid()
     * is null no code is loaded and the share button gets no listener.
     */
    private void setData() {
        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
        if(FirebaseAuth.getInstance().getUid() != null) {
            mDatabase.child("Users").child(FirebaseAuth.getInstance().getUid()).child("code").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // A missing, null or empty value counts as no code and leads to generation.
                    if (dataSnapshot.exists() && dataSnapshot.getValue() != null && ! dataSnapshot.getValue().toString().isEmpty()) {
                        Log.w("TAG", "User code exist   : true");
                        code = dataSnapshot.getValue().toString();
                        codeTextView.setText(code);
                        // The share listener is attached only once a code is known, so taps before
                        // then do nothing.
                        inviteButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                invite(code);
                            }
                        });
                        // Eligibility for redeeming is checked only on this path; after generating
                        // a code, the repeated setData call reaches here.
                        setRedeemButton();
                    } else {
                        Log.w("TAG", "User code exist   : false");
                        getInviteCode(FirebaseAuth.getInstance().getUid());
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    Toasty.error(InviteActivity.this,"Error",Toasty.LENGTH_SHORT,true).show();
                }
            });
        }
        SharedPreferences sharedPreferences = getSharedPreferences("Settings", MODE_PRIVATE);
        // Key coinVal holds the reward as a string; "50" is used while nothing is stored.
        coins = sharedPreferences.getString("coinVal", "50");
        inviteTextView.setText("Invite Your friends and get "+ coins +" COINS BOTH OF YOU when your friend successfully registers and applies your invite Code.");
        textBanner.setText("Refer Your Friends and Earn \n"+ coins +" Coins Free !");
    }

    /**
     * Builds a candidate code from a random letter, a zero-padded four-digit number (0 gives 0000)
     * and another random letter. For example, indexes 0 and 26 with pin 42 give a0042A. The result
     * is always six characters, matching the length checkCode accepts. There are 52 × 10,000 × 52
     * = 27,040,000 combinations, so collisions can occur: UserCodes is checked first, and each hit
     * retries recursively with a fresh code.
     */
    private void getInviteCode(String uid) {
        Random random = new Random();

        String pin = String.format("%04d", random.nextInt(10000));
        int lastLetter = random.nextInt(52);
        int firstLetter = random.nextInt(52);
        // char + String concatenates because the right operand is a String; two char operands
        // alone would be added numerically.
        String finalCode = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(firstLetter) + pin +
                "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(lastLetter);

        Log.w("TAG", finalCode);

        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
        mDatabase.child("UserCodes").child(finalCode).child("ownerId").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists() && dataSnapshot.getValue() != null && ! dataSnapshot.getValue().toString().isEmpty()) {
                    // code already taken, try another one
                    getInviteCode(uid);
                } else {
                    // Both paths go into one updateChildren call, so the user's code and the
                    // code's owner entry are written together or not at all.
                    Map childUpdate = new HashMap();
                    childUpdate.put("Users/"+uid+"/code",finalCode);
                    childUpdate.put("UserCodes/"+finalCode+"/ownerId",uid);

                    mDatabase.updateChildren(childUpdate).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if(task.isSuccessful()) {
                                Log.w("TAG", "User code uploaded    :success");
                                // Re-runs setData so the stored code is read back, displayed and
                                // wired to the share button.
                                setData();
                            } else {
                                Log.w("TAG", "User code uploaded    :failed");
                                Toasty.error(InviteActivity.this,"Error",Toasty.LENGTH_SHORT,true).show();
                            }
                        }
                    });
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Toasty.error(InviteActivity.this,"Error",Toasty.LENGTH_SHORT,true).show();
            }
        });


    }
    /**
     * Plays the exit animation pair whenever the activity closes through finish().
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.stay, R.anim.exit_slide_in_r8);
    }

    /**
     * Opens the system share chooser with a plain-text message containing the reward amount and
     * the code. If either is still empty, it only shows a wait message.
     */
    private void invite(String myCode) {
        if(!coins.isEmpty() && !myCode.isEmpty()) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT,
                    "Hi YouTube Creator," +
                            "\n" +
                            "\n" +
                            "Here's the Best Sub4Sub App for YouTubers.\n" +
                            "Pramote Your YouTube Videos, Get more subscribers, More Views, " +
                            "More Likes, Everything is Free." + "\n" +
                            "\nInstall this App and apply my Invite code to get "
                            + coins +
                            " Coins Free." + "\n" +
                            "\n" +
                            "Invite Code : " + myCode +
                            " \nApp Download Link :  \n" + "https://invite-link.example/app");

            startActivity(Intent.createChooser(shareIntent, "Share via"));
        } else {
            Toasty.warning(this,"Please Wait, Getting required data from server...",Toasty.LENGTH_LONG,true).show();
        }


    }

    /**
     * Reads the whole Users/<uid> node once, and calls checkCode only when the user has no
     * invitedBy and regDate is under 3 × 86,400,000 = 259,200,000 ms old. Java evaluates && before
     * ||, so the test reads (exists && invitedBy set) || regDate missing || too old.
     * requireNonNull throws if getUid() is null, and Long.parseLong throws on a non-numeric
     * regDate.
     */
    private void setRedeemButton() {
        FirebaseDatabase.getInstance().getReference().child("Users").child(Objects.requireNonNull(FirebaseAuth.getInstance().getUid())).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // redeeming is only offered to users not yet invited and registered within the last 3 days
                if (dataSnapshot.exists() && dataSnapshot.child("invitedBy").getValue() != null || dataSnapshot.child("regDate").getValue() == null || System.currentTimeMillis() - Long.parseLong(dataSnapshot.child("regDate").getValue()+"") > (86400000 * 3)) {
                    // Not eligible: nothing is shown here, because the form is only made visible
                    // in checkCode.
                    Log.w("TAG", "redeem button: else true");
                } else {
                    Log.w("TAG", "redeem button:   true");
                    checkCode();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Toasty.error(InviteActivity.this,"Error",Toasty.LENGTH_SHORT,true).show();
            }
        });
    }

    /**
     * Reveals the redeem form and wires the Apply button. An entry must pass local checks and then
     * three nested reads: the code's owner in UserCodes, the owner's regDate, and the user's own
     * regDate. Only if the owner registered strictly earlier is the invite written. Every failure
     * path dismisses the progress dialog and re-enables Apply so the user can retry.
     */
    private void checkCode() {
        // Style index 2 selects the third SpinKit Style constant. The dialog is created once and
        // reused across attempts.
        AlertDialog.Builder dialog = setProgressDialog("Verifying Code...", 2);
        final AlertDialog progressDialog = dialog.create();
        LinearLayout layout = findViewById(R.id.redeem_layout);
        TextInputEditText codeEditText = findViewById(R.id.invite_code);
        TextView apply = findViewById(R.id.apply);
        layout.setVisibility(View.VISIBLE);

        new Boom(apply);
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The conditions are checked left to right: text present, non-blank, exactly six
                // characters after trimming, and not the user's own code. For example, " a0042A "
                // trims to a0042A and passes the length check.
                if (codeEditText.getText() != null && !codeEditText.getText().toString().trim().isEmpty() && codeEditText.getText().toString().trim().length() == 6 && !codeEditText.getText().toString().trim().equals(code)) {
                    progressDialog.show();
                    // Apply is disabled while the lookups run to block duplicate submissions; each
                    // failure below re-enables it.
                    apply.setEnabled(false);
                    DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
                    mDatabase.child("UserCodes").child(codeEditText.getText().toString().trim()).child("ownerId").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            // A code with no UserCodes entry, or with an empty ownerId, is
                            // rejected as invalid.
                            if (dataSnapshot.exists()) {
                                if (dataSnapshot.getValue() != null && ! dataSnapshot.getValue().toString().isEmpty()) {

                                    // Second read: the owner's registration time, needed for the
                                    // ordering rule below.
                                    mDatabase.child("Users").child(dataSnapshot.getValue().toString()).child("regDate").addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot userRegDate) {
                                            if (userRegDate.exists() && userRegDate.getValue() != null && ! userRegDate.getValue().toString().isEmpty()) {

                                                // Third read: the current user's registration time;
                                                // requireNonNull throws if no user is signed in by
                                                // now.
                                                mDatabase.child("Users").child(Objects.requireNonNull(FirebaseAuth.getInstance().getUid())).child("regDate").addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(@NonNull DataSnapshot selfRegDate) {
                                                        if (selfRegDate.exists() && selfRegDate.getValue() != null && ! selfRegDate.getValue().toString().isEmpty()) {

                                                            // the code owner must have registered before the current user
                                                            if (Long.parseLong(userRegDate.getValue().toString()) < Long.parseLong(selfRegDate.getValue().toString())) {
                                                                // One multi-path update does three things. It
                                                                // records the user under the code with a server-side
                                                                // timestamp, writes an InviteRequest entry holding
                                                                // the owner's id, and sets invitedBy, so
                                                                // setRedeemButton no longer offers the form on later
                                                                // visits.
                                                                Map childUpdate = new HashMap();
                                                                childUpdate.put("UserCodes/" + codeEditText.getText().toString().trim() + "/Users/" + FirebaseAuth.getInstance().getUid(), ServerValue.TIMESTAMP);
                                                                childUpdate.put("InviteRequest/" + FirebaseAuth.getInstance().getUid(), dataSnapshot.getValue().toString());
                                                                childUpdate.put("Users/" + FirebaseAuth.getInstance().getUid() + "/invitedBy", dataSnapshot.getValue().toString());

                                                                mDatabase.updateChildren(childUpdate).addOnCompleteListener(task -> {
                                                                    if (task.isSuccessful()) {
                                                                        Toasty.success(InviteActivity.this, "Successfully Applied.", Toasty.LENGTH_SHORT, true).show();
                                                                        progressDialog.dismiss();
                                                                        // Success hides the form and leaves Apply disabled,
                                                                        // so the code cannot be submitted twice from this
                                                                        // screen.
                                                                        layout.setVisibility(View.GONE);
                                                                    } else {
                                                                        progressDialog.dismiss();
                                                                        Toasty.error(InviteActivity.this, "Error Occurred", Toasty.LENGTH_SHORT, true).show();
                                                                        apply.setEnabled(true);
                                                                    }
                                                                });
                                                            } else {
                                                                // An owner whose regDate is equal to or later than
                                                                // the user's is rejected, because the comparison is
                                                                // strict.
                                                                progressDialog.dismiss();
                                                                apply.setEnabled(true);
                                                                Toasty.error(InviteActivity.this, "New Users cannot invite already registered Users, Try Another code.", Toasty.LENGTH_SHORT, true).show();
                                                            }
                                                        } else {
                                                            apply.setEnabled(true);
                                                            progressDialog.dismiss();
                                                            Toasty.error(InviteActivity.this, "Error Occurred", Toasty.LENGTH_SHORT, true).show();
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancelled(@NonNull DatabaseError databaseError) {
                                                        progressDialog.dismiss();
                                                        apply.setEnabled(true);
                                                        Toasty.error(InviteActivity.this, "Error Occurred", Toasty.LENGTH_SHORT, true).show();

                                                    }
                                                });

                                            } else {
                                                Toasty.error(InviteActivity.this,"Error Occurred",Toasty.LENGTH_SHORT,true).show();
                                                progressDialog.dismiss();
                                                apply.setEnabled(true);
                                            }
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {
                                            Toasty.error(InviteActivity.this,"Error Occurred",Toasty.LENGTH_SHORT,true).show();
                                            progressDialog.dismiss();
                                            apply.setEnabled(true);
                                        }
                                    });



                                } else {
                                    Toasty.error(InviteActivity.this,"Enter a Valid Code",Toasty.LENGTH_SHORT,true).show();
                                    apply.setEnabled(true);
                                    progressDialog.dismiss();
                                }
                            } else {
                                apply.setEnabled(true);
                                progressDialog.dismiss();
                                Toasty.error(InviteActivity.this,"Enter a Valid Code",Toasty.LENGTH_SHORT,true).show();
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                            apply.setEnabled(true);
                            progressDialog.dismiss();
                            Toasty.error(InviteActivity.this,"Error",Toasty.LENGTH_SHORT,true).show();
                        }
                    });

                } else if (codeEditText.getText() != null && codeEditText.getText().toString().trim().equals(code)) {
                    Toasty.error(InviteActivity.this,"You cannot apply your own code.",Toasty.LENGTH_SHORT,true).show();
                } else {
                    // Blank or wrong-length entries end here, without any database read.
                    Toasty.error(InviteActivity.this,"Enter a Valid Code",Toasty.LENGTH_SHORT,true).show();
                }
            }
        });
    }


    /**
     * Builds a non-cancelable dialog from spinkit_layout, showing the given text and a spinner
     * whose Style is picked by ordinal. style must be a valid index into Style.values(), or an
     * ArrayIndexOutOfBoundsException is thrown. Only dismiss() calls can close the dialog. The
     * builder is returned, so the caller creates the dialog itself.
     */
    private  AlertDialog.Builder setProgressDialog(String text, int style) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.spinkit_layout, null);
        TextView textView = dialogLayout.findViewById(R.id.spin_kit_text);
        SpinKitView spinKitView = dialogLayout.findViewById(R.id.spin_kit);
        Style styleChanged = Style.values()[style];
        Sprite drawable = SpriteFactory.create(styleChanged);
        spinKitView.setIndeterminateDrawable(drawable);
        textView.setText(text);

        builder.setView(dialogLayout);
        return builder;
    }
}
