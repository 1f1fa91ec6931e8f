/*
 * A HashAlgorithm that sets algorithmName to "sha-256" in its package-private constructor.
 */
package com.ralvivan;

public class Sha256Algorithm extends HashAlgorithm
{
    Sha256Algorithm()
    {
        algorithmName = "sha-256";
    }
}
